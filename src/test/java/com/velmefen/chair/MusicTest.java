/*
 * Tests the music tab against a media store served by a content provider under the "media"
 * authority, with four rows, each of whose paths is also registered with Robolectric's player
 * together with its duration. Before each test, the main screen with a chair is opened and the
 * storage and microphone permissions are granted. Tests drive local playback and its play modes,
 * the song list dialog, an empty store, the microphone meter and AudioRecorderService through
 * EventBus AudioEvents, the web list, and colour frames derived from Visualizer captures, reading
 * private fields by name through getField. CaptureRange applies to every test here, and the
 * Microphone shadow to one test only.
 */
package com.velmefen.chair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Parcel;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velmefen.chair.activity.NetMusicWebActivity;
import com.velmefen.chair.bean.AudioEvent;
import com.velmefen.chair.evet.Event;
import com.velmefen.chair.service.AudioRecorderService;
import com.velmefen.chair.view.CircleProgressView;

import de.hdodenhof.circleimageview.CircleImageView;
import com.velmefen.chair.fragment.MusicLocalFragment;
import com.velmefen.chair.utils.ColorUtil;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

/** The music screen: local music, the synced light, the microphone meter and web music. */
@Config(shadows = MusicTest.CaptureRange.class)
public class MusicTest extends Harness {
    /** The device's capture range, which Robolectric's Visualizer lacks. */
    @Implements(Visualizer.class)
    public static class CaptureRange extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Every caller gets the fixed range 128 to 1024.
            return new int[]{128, 1024};
        }
    }

    /** The system's media store, with the songs of the test. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Columns 0 to 4 are returned as cursor values, column 0 shown as the song's name, 2 its
         * path and 3 its duration in ms; column 5 is only a filter key. It is static, so each
         * test's setup replaces it.
         */
        static Object[][] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection, and MatrixCursor.addRow throws unless it
            // has exactly the five columns each row supplies.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                // A row is left out when its key equals the first selection argument: the songs
                // carry "1" and the ring row "0", so a query passing "0" returns Alpha, Beta and
                // Gamma in that order.
                if (!row[5].equals(args[0])) {
                    // Only the first five values are copied, dropping the filter key.
                    cursor.addRow(Arrays.copyOf(row, 5));
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void songsInTheMediaStore() {
        MediaStoreProvider.rows = new Object[][]{
                {"Alpha", "Ann", "/music/a.mp3", 125000, 1L, "1"},
                {"Ring", "Phone", "/ring/r.ogg", 3000, 9L, "0"},
                {"Beta", null, "/music/b.mp3", 60000, 2L, "1"},
                {"Gamma", "Gus", "/music/c.mp3", 90000, 3L, "1"},
        };
        // "media" is the authority of Android's MediaStore, so queries for MediaStore URIs made
        // through the content resolver reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (Object[] row : MediaStoreProvider.rows) {
            // Robolectric's player knows only the sources registered here; Alpha's 125000 ms is
            // what shows as 02:05.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) row[2]), new ShadowMediaPlayer.MediaInfo((Integer) row[3], 0));
        }
        mainWithChair();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The song scan finishes some time after the tab opens, so this polls up to 200 times at 10 ms
     * for a known name, then returns child fragment 0 of top-level fragment 1; with an empty store
     * the loop runs its full two seconds.
     */
    private MusicLocalFragment openMusic() throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.bu_nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        idle(0);
        for (int i = 0; i < 200 && name().isEmpty(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        Fragment music = main.getSupportFragmentManager().getFragments().get(1);
        return (MusicLocalFragment) music.getChildFragmentManager().getFragments().get(0);
    }

    private String name() {
        TextView name = main.findViewById(R.id.tv_music_name);
        // Returns "" when the view is missing or shows the unknown text, so callers can poll for
        // emptiness.
        return name == null || name.getText().toString().equals(app.getString(R.string.unknown)) ? "" : name.getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle(0);
    }

    private static MediaPlayer player(MusicLocalFragment page) throws Exception {
        // Reads the private mMediaPlayer field, which stays null until something is played, as the
        // empty-store test asserts.
        return (MediaPlayer) getField(page, "mMediaPlayer");
    }

    @Test
    public void localMusicPlaysPausesAndStepsThroughTheSongsWrapping() throws Exception {
        MusicLocalFragment page = openMusic();
        assertEquals("Alpha", name());
        assertEquals("02:05", ((TextView) main.findViewById(R.id.tv_music_time)).getText().toString());
        EventBus.getDefault().post(new Event(1));
        click(R.id.iv_music_play);
        assertEquals(DataSource.toDataSource("/music/a.mp3"), shadowOf(player(page)).getDataSource());
        assertTrue(player(page).isPlaying());
        assertEquals(R.drawable.music_play, shadowOf(((ImageView) main.findViewById(R.id.iv_music_play)).getDrawable()).getCreatedFromResId());
        click(R.id.iv_music_play);
        assertFalse(player(page).isPlaying());
        // Previous from the first song wraps to the last, Gamma, and next from the last wraps back
        // to Alpha; both keep playback on.
        click(R.id.iv_music_last);
        assertEquals("Gamma", name());
        assertTrue(player(page).isPlaying());
        click(R.id.iv_music_next);
        assertEquals("Alpha", name());
        click(R.id.iv_music_play);
        assertFalse(player(page).isPlaying());
        click(R.id.iv_music_play);
        assertTrue(player(page).isPlaying());
        // The seek bar works in milliseconds: dragging it to 30000 seeks the player to 30000 ms.
        ColourTest.drag(page.getView().findViewById(R.id.sb), 30000);
        assertEquals(30000, player(page).getCurrentPosition());
        // In the starting play mode, a finished song moves on to the next one in the list, Alpha
        // to Beta.
        shadowOf(player(page)).invokeCompletionListener();
        idle(0);
        assertEquals("Beta", name());
        // The cycle button steps from the starting mode to random, then to single; in single mode
        // a finished song stays on Beta with looping on.
        click(R.id.iv_music_cycle);
        assertEquals(app.getString(R.string.music_play_random), toast());
        click(R.id.iv_music_cycle);
        assertEquals(app.getString(R.string.music_play_single), toast());
        shadowOf(player(page)).invokeCompletionListener();
        idle(0);
        assertEquals("Beta", name());
        assertTrue(player(page).isLooping());
    }

    @Test
    public void songListNumbersFromOnePicksDeletesAndChangesTheMode() throws Exception {
        MusicLocalFragment page = openMusic();
        click(R.id.iv_music_list);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.rv_music_list);
        // List rows are numbered from 1, and Beta's null artist is shown as the unknown text.
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1", ((TextView) first.findViewById(R.id.tv_index)).getText().toString());
        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(app.getString(R.string.unknown), ((TextView) second.findViewById(R.id.tv_music_author)).getText().toString());
        second.performClick();
        idle(0);
        assertEquals("Beta", name());
        assertTrue(player(page).isPlaying());
        // Deleting the first row, Alpha, removes it from both the adapter and the page's
        // musicList, so next from Beta lands on Gamma.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_music_delete).performClick();
        idle(0);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(2, ((java.util.List<?>) getField(page, "musicList")).size());
        click(R.id.iv_music_next);
        assertEquals("Gamma", name());
        // The dialog's mode row steps the same mode as the cycle button and also updates that
        // button's icon.
        TextView mode = ShadowDialog.getLatestDialog().findViewById(R.id.tv_music_mode);
        mode.performClick();
        assertEquals(app.getString(R.string.music_play_random), mode.getText().toString());
        assertEquals(R.drawable.music_random, shadowOf(((ImageView) main.findViewById(R.id.iv_music_cycle)).getDrawable()).getCreatedFromResId());
        for (int i = 0; i < 2; i++) {
            // Measuring and laying the list out again after each delete puts a view holder back at
            // position 0; deleting both remaining songs, the playing one included, stops playback.
            rows.measure(0, 0);
            rows.layout(0, 0, 600, 1000);
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_music_delete).performClick();
            idle(0);
        }
        assertFalse(player(page).isPlaying());
    }

    @Test
    public void aModePickedInTheSongListDecidesWhatFollowsAFinishedSong() throws Exception {
        MusicLocalFragment page = openMusic();
        click(R.id.iv_music_play);
        click(R.id.iv_music_list);
        View mode = ShadowDialog.getLatestDialog().findViewById(R.id.tv_music_mode);
        // Two clicks from the starting mode reach single mode, so the finished song stays Alpha
        // with looping on; a third click turns looping off and the next finished song advances to
        // Beta.
        mode.performClick();
        mode.performClick();
        shadowOf(player(page)).invokeCompletionListener();
        idle(0);
        assertEquals("Alpha", name());
        assertTrue(player(page).isLooping());
        mode.performClick();
        assertFalse(player(page).isLooping());
        shadowOf(player(page)).invokeCompletionListener();
        idle(0);
        assertEquals("Beta", name());
    }

    @Test
    public void anEmptyMediaStoreSaysSoAndPlayDoesNothing() throws Exception {
        MediaStoreProvider.rows = new Object[0][];
        // The io scheduler is swapped for one that only collects tasks, so the scan is held back
        // while the tab opens and play is clicked; reset restores the normal schedulers before the
        // held tasks are run by hand.
        java.util.List<Runnable> scan = new java.util.ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(scan::add));
        ((BottomNavigationView) main.findViewById(R.id.bu_nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        idle(0);
        RxJavaPlugins.reset();
        click(R.id.iv_music_play);
        scan.forEach(Runnable::run);
        MusicLocalFragment page = openMusic();
        // The no-music toast may come after openMusic returns, so this polls again, up to two
        // seconds.
        for (int i = 0; i < 200 && toast() == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(app.getString(R.string.no_music_tips), toast());
        click(R.id.iv_music_play);
        // Play with no songs must not create a player at all.
        assertEquals(null, player(page));
    }

    /**
     * Filled by onAudio once the test registers on EventBus; the last element is the latest event.
     */
    private final java.util.List<AudioEvent> audio = new java.util.ArrayList<>();

    @Subscribe
    public void onAudio(AudioEvent event) {
        audio.add(event);
    }

    @Test
    public void microphonePageShowsTheLevelInDbAndRecordsOnlyWhileShown() throws Exception {
        // Every microphone sample reads as 100, a constant level, for which the meter's progress
        // is expected to reach 40.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                Arrays.fill(buffer, offset, offset + size, (short) 100);
                return size;
            }
        });
        // The service is started before the tab opens, so it is there to receive the START event.
        ServiceController<AudioRecorderService> service = recorder();
        EventBus.getDefault().register(this);
        openMusic();
        ((RadioButton) main.findViewById(R.id.rb_microphone)).setChecked(true);
        idle(0);
        CircleProgressView meter = main.findViewById(R.id.cpv);
        // The level reaches the meter after the check returns, so this polls up to 100 times at 20
        // ms.
        for (int i = 0; i < 100 && (int) getField(meter, "progress") != 40; i++) {
            Thread.sleep(20);
        }
        assertEquals(40, getField(meter, "progress"));
        assertEquals(AudioEvent.START, audio.get(audio.size() - 1));
        BottomNavigationView tabs = main.findViewById(R.id.bu_nav_view);
        // Leaving the music tab posts STOP and the service stops itself; a new service is then
        // created so that returning to the tab can be seen starting recording again.
        tabs.setSelectedItemId(R.id.navigation_notifications);
        idle(0);
        assertEquals(AudioEvent.STOP, audio.get(audio.size() - 1));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        service = recorder();
        tabs.setSelectedItemId(R.id.navigation_dashboard);
        idle(0);
        assertEquals(AudioEvent.START, audio.get(audio.size() - 1));
        assertTrue((Boolean) getField(service.get(), "isRecording"));
        service.destroy();
    }

    /** A microphone that another app holds while busy is set. */
    @Implements(AudioRecord.class)
    public static class Microphone {
        /**
         * Static, so it is shared across tests; the test that sets it puts it back to false before
         * it ends.
         */
        static boolean busy;

        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            // A fixed minimum buffer size lets AudioRecord be built without native code.
            return 1024;
        }

        @Implementation
        protected int native_setup(Object record, Object attributes, int[] rate, int channels, int index, int format,
                                   int size, int[] session, Parcel source, long nativeRecord, int history, int flags) {
            // AudioRecord stays uninitialised when native setup returns ERROR, so a busy
            // microphone gives the service nothing to record.
            return busy ? AudioRecord.ERROR : AudioRecord.SUCCESS;
        }
    }

    @Test
    @Config(shadows = Microphone.class)
    public void aBusyMicrophoneRecordsNothingAndALaterStartTriesAgain() throws Exception {
        ServiceController<AudioRecorderService> service = recorder();
        Microphone.busy = true;
        // The START event is handled before post returns, which is why the field is checked
        // straight after.
        EventBus.getDefault().post(AudioEvent.START);
        assertFalse((Boolean) getField(service.get(), "isRecording"));
        Microphone.busy = false;
        EventBus.getDefault().post(AudioEvent.START);
        assertTrue((Boolean) getField(service.get(), "isRecording"));
        service.destroy();
    }

    @Test
    public void webMusicListsFourEntriesAndATapOpensItsAddress() throws Exception {
        openMusic();
        ((RadioButton) main.findViewById(R.id.rb_net)).setChecked(true);
        idle(0);
        RecyclerView entries = main.findViewById(R.id.rv);
        // The web list has four entries; tapping the third opens its address in the web screen.
        assertEquals(4, entries.getAdapter().getItemCount());
        entries.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(NetMusicWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.ximalaya.com/", web.getStringExtra("url"));
    }

    @Test
    public void everyOtherCaptureWhilePlayingSendsTheLoudestFrequencysColourDimmedByLoudness() throws Exception {
        MusicLocalFragment page = openMusic();
        click(R.id.iv_music_play);
        Visualizer visualizer = (Visualizer) getField(page, "visualizer");
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getSamplingRate() {
                // Visualizer reports its sampling rate in milliHertz, so this stands for 44100 Hz.
                return 44100000;
            }

            @Override
            public int getWaveForm(byte[] waveform) {
                // A constant waveform gives a constant loudness, for which the brightness value
                // 0.24 is expected.
                Arrays.fill(waveform, (byte) 144);
                return Visualizer.SUCCESS;
            }

            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) 0);
                // Only the real part of bin 60, at index 2 * 60, is nonzero, making bin 60 the
                // loudest frequency.
                fft[2 * 60] = 100;
                return Visualizer.SUCCESS;
            }
        });
        int before = sent(chair).size();
        shadowOf(visualizer).triggerDataCapture();
        // Two captures are triggered but only one frame is expected, since a frame is sent on
        // every other capture.
        shadowOf(visualizer).triggerDataCapture();
        float[] hsv = new float[3];
        // The expected colour index, worked in long to avoid int overflow: 60 * 44100000 =
        // 2646000000, divided by 1024 gives 2583984, and 2583984 % 140 = 4.
        Color.colorToHSV(ColorUtil.INSTANCE.getCOLOR_LIST_140()[(int) (60L * 44100000 / 1024 % 140)], hsv);
        hsv[2] = 0.24f;
        int colour = Color.HSVToColor(hsv);
        assertEquals(before + 1, sent(chair).size());
        // The colour is sent as six lowercase hex digits with the alpha byte masked off, and the
        // same colour becomes the icon's border.
        assertEquals("{\"music\":\"" + String.format("%06x", colour & 0xFFFFFF) + "\"}", lastSent(chair));
        assertEquals(colour, ((CircleImageView) main.findViewById(R.id.iv_music_icon)).getBorderColor());
    }

    @Test
    public void missingStorageAndMicrophonePermissionsAreAskedFor() {
        // With all three permissions denied, opening the tab must request exactly these three, in
        // this order.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        ((BottomNavigationView) main.findViewById(R.id.bu_nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        idle(0);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }
}
