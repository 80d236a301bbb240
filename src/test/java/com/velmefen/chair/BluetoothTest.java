/*
 * Tests BluetoothManager's traffic with a chair. Text the chair sends on the read characteristic
 * is posted as TimeEvent and SwitchEvent. A chair without that characteristic is sent a state
 * message after two seconds. Writes reach a chair only once the main screen has connected: JSON
 * and OTA blocks go on the data characteristic, and OTA identify goes on the read one.
 */
package com.velmefen.chair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.clj.fastble.Chair;
import com.velmefen.chair.evet.SwitchEvent;
import com.velmefen.chair.evet.TimeEvent;
import com.velmefen.chair.manager.BluetoothManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** BluetoothManager: what the chair sends and what the app sends it. */
public class BluetoothTest extends Harness {
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onTime(TimeEvent event) {
        events.add("time " + event.getData());
    }

    @Subscribe
    public void onSwitch(SwitchEvent event) {
        events.add("switch " + event.getSwitch());
    }

    @Test
    public void chairMessagesAreJoinedFromTheirPacketsAndPostedAsEvents() {
        Chair chair = chairInRange("AD-1");
        startMain();
        EventBus.getDefault().register(this);
        // This text is 49 characters long, so at 20 bytes a packet it takes three packets (20 + 20
        // + 9); the expected TimeEvent carries it whole.
        String gts = "{\"gts\":\"0101\",\"note\":\"three packets of 20 bytes\"}";
        chair.send(Configs.readClientUUID, gts);
        chair.send(Configs.readClientUUID, "{\"battery\":80}");
        chair.send(Configs.readClientUUID, "{\"et\":1}");
        chair.send(Configs.readClientUUID, "{\"switch\":false,\"broken\"}");
        chair.send(Configs.readClientUUID, "{\"switch\":false}");
        idle(0);
        // Every message except the battery one posts its raw text as a TimeEvent. Only the
        // well-formed switch message adds a SwitchEvent, which comes after its TimeEvent.
        assertEquals(List.of("time " + gts, "time {\"et\":1}", "time {\"switch\":false,\"broken\"}",
                "time {\"switch\":false}", "switch false"), events);
        // Harness sets the switch to true, so false here can only come from the chair's message.
        assertFalse(BluetoothManager.instance.getSwitch());
    }

    @Test
    public void failedIndicationsSendStateAfterTwoSeconds() {
        // This chair lacks the read characteristic, so nothing is sent right after the scan; the
        // state message follows 2000 ms later.
        Chair chair = Chair.putInRange("AD-1", Configs.serviceUUID, Configs.clientUUID);
        startMain();
        assertTrue(sent(chair).isEmpty());
        idle(2000);
        assertEquals("{\"state\":1}", lastSent(chair));
    }

    @Test
    public void sendingWritesNothingBeforeInitThenJsonAndOtaToTheirCharacteristics() {
        Chair chair = chairInRange("AD-1");
        BluetoothManager.instance.sendData("{\"early\":1}");
        // No chair is connected yet, so these two calls write nothing and are not replayed later.
        BluetoothManager.instance.writeOTABlock(new byte[]{1});
        startMain();
        assertTrue(sent(chair).isEmpty());
        BluetoothManager.instance.sendData("{\"color\":\"ff0000\"}");
        BluetoothManager.instance.writeOTAIdentify(new byte[]{0x01, (byte) 0xf0});
        BluetoothManager.instance.writeOTABlock(new byte[]{0x7f, 0x00});
        idle(0);
        assertEquals(List.of("{\"color\":\"ff0000\"}", new String(new byte[]{0x7f, 0x00}, StandardCharsets.ISO_8859_1)),
                chair.received(Configs.clientUUID));
        // ISO-8859-1 maps each byte to one char of the same value, so 0xf0 stays distinct and the
        // comparison is byte for byte.
        assertEquals(List.of(new String(new byte[]{0x01, (byte) 0xf0}, StandardCharsets.ISO_8859_1)),
                chair.received(Configs.readClientUUID));
    }
}
