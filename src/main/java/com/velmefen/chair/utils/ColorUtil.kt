/*
 * Holds one constant table of 140 opaque colour ints, in the order its comment gives, for other
 * code to index into; the object has no methods and no other state.
 */
package com.velmefen.chair.utils

/**
 * Each literal has FF as its alpha byte, so as a Kotlin hex literal it exceeds Int.MAX_VALUE and
 * is typed Long. toInt keeps the low 32 bits and gives a negative Int, for example 0xFF000000
 * becomes -16777216, which is the ARGB form that Android colour ints use. Some values repeat:
 * 0xFF00FFFF sits at indices 2 and 20, and 0xFFFF00FF at 45 and 79, so searching the array for a
 * colour finds only the earlier index. The val fixes only the array reference; because it is an
 * IntArray, any caller can still reassign its entries.
 */
object ColorUtil {
    /**
     * The 140 named web colours, AliceBlue to YellowGreen in alphabetical order, as colour ints.
     */
    val COLOR_LIST_140 = intArrayOf(
        0xFFF0F8FF.toInt(), 0xFFFAEBD7.toInt(), 0xFF00FFFF.toInt(), 0xFF7FFFD4.toInt(), 0xFFF0FFFF.toInt(), 0xFFF5F5DC.toInt(),
        0xFFFFE4C4.toInt(), 0xFF000000.toInt(), 0xFFFFEBCD.toInt(), 0xFF0000FF.toInt(), 0xFF8A2BE2.toInt(), 0xFFA52A2A.toInt(),
        0xFFDEB887.toInt(), 0xFF5F9EA0.toInt(), 0xFF7FFF00.toInt(), 0xFFD2691E.toInt(), 0xFFFF7F50.toInt(), 0xFF6495ED.toInt(),
        0xFFFFF8DC.toInt(), 0xFFDC143C.toInt(), 0xFF00FFFF.toInt(), 0xFF00008B.toInt(), 0xFF008B8B.toInt(), 0xFFB8860B.toInt(),
        0xFFA9A9A9.toInt(), 0xFF006400.toInt(), 0xFFBDB76B.toInt(), 0xFF8B008B.toInt(), 0xFF556B2F.toInt(), 0xFFFF8C00.toInt(),
        0xFF9932CC.toInt(), 0xFF8B0000.toInt(), 0xFFE9967A.toInt(), 0xFF8FBC8F.toInt(), 0xFF483D8B.toInt(), 0xFF2F4F4F.toInt(),
        0xFF00CED1.toInt(), 0xFF9400D3.toInt(), 0xFFFF1493.toInt(), 0xFF00BFFF.toInt(), 0xFF696969.toInt(), 0xFF1E90FF.toInt(),
        0xFFB22222.toInt(), 0xFFFFFAF0.toInt(), 0xFF228B22.toInt(), 0xFFFF00FF.toInt(), 0xFFDCDCDC.toInt(), 0xFFF8F8FF.toInt(),
        0xFFFFD700.toInt(), 0xFFDAA520.toInt(), 0xFF808080.toInt(), 0xFF008000.toInt(), 0xFFADFF2F.toInt(), 0xFFF0FFF0.toInt(),
        0xFFFF69B4.toInt(), 0xFFCD5C5C.toInt(), 0xFF4B0082.toInt(), 0xFFFFFFF0.toInt(), 0xFFF0E68C.toInt(), 0xFFE6E6FA.toInt(),
        0xFFFFF0F5.toInt(), 0xFF7CFC00.toInt(), 0xFFFFFACD.toInt(), 0xFFADD8E6.toInt(), 0xFFF08080.toInt(), 0xFFE0FFFF.toInt(),
        0xFFFAFAD2.toInt(), 0xFFD3D3D3.toInt(), 0xFF90EE90.toInt(), 0xFFFFB6C1.toInt(), 0xFFFFA07A.toInt(), 0xFF20B2AA.toInt(),
        0xFF87CEFA.toInt(), 0xFF778899.toInt(), 0xFFB0C4DE.toInt(), 0xFFFFFFE0.toInt(), 0xFF00FF00.toInt(), 0xFF32CD32.toInt(),
        0xFFFAF0E6.toInt(), 0xFFFF00FF.toInt(), 0xFF800000.toInt(), 0xFF66CDAA.toInt(), 0xFF0000CD.toInt(), 0xFFBA55D3.toInt(),
        0xFF9370DB.toInt(), 0xFF3CB371.toInt(), 0xFF7B68EE.toInt(), 0xFF00FA9A.toInt(), 0xFF48D1CC.toInt(), 0xFFC71585.toInt(),
        0xFF191970.toInt(), 0xFFF5FFFA.toInt(), 0xFFFFE4E1.toInt(), 0xFFFFE4B5.toInt(), 0xFFFFDEAD.toInt(), 0xFF000080.toInt(),
        0xFFFDF5E6.toInt(), 0xFF808000.toInt(), 0xFF6B8E23.toInt(), 0xFFFFA500.toInt(), 0xFFFF4500.toInt(), 0xFFDA70D6.toInt(),
        0xFFEEE8AA.toInt(), 0xFF98FB98.toInt(), 0xFFAFEEEE.toInt(), 0xFFDB7093.toInt(), 0xFFFFEFD5.toInt(), 0xFFFFDAB9.toInt(),
        0xFFCD853F.toInt(), 0xFFFFC0CB.toInt(), 0xFFDDA0DD.toInt(), 0xFFB0E0E6.toInt(), 0xFF800080.toInt(), 0xFFFF0000.toInt(),
        0xFFBC8F8F.toInt(), 0xFF4169E1.toInt(), 0xFF8B4513.toInt(), 0xFFFA8072.toInt(), 0xFFF4A460.toInt(), 0xFF2E8B57.toInt(),
        0xFFFFF5EE.toInt(), 0xFFA0522D.toInt(), 0xFFC0C0C0.toInt(), 0xFF87CEEB.toInt(), 0xFF6A5ACD.toInt(), 0xFF708090.toInt(),
        0xFFFFFAFA.toInt(), 0xFF00FF7F.toInt(), 0xFF4682B4.toInt(), 0xFFD2B48C.toInt(), 0xFF008080.toInt(), 0xFFD8BFD8.toInt(),
        0xFFFF6347.toInt(), 0xFF40E0D0.toInt(), 0xFFEE82EE.toInt(), 0xFFF5DEB3.toInt(), 0xFFFFFFFF.toInt(), 0xFFF5F5F5.toInt(),
        0xFFFFFF00.toInt(), 0xFF9ACD32.toInt()
    )
}
