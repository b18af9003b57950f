/*
 * Three static arrays that line up by index: the text tag written for an entry, the drawable shown
 * for it, and a code point value. Index i in one array matches index i in the others; for example
 * index 5 pairs "[h]05[/h]", R.drawable.emoji_05 and 0x1F602. Indexes 27, 55 and 83, every 28th
 * cell counting from 27, and index 98 hold a delete entry instead of an emoji: tag "[h]dd[/h]",
 * drawable icon_expression_delete and code point 0. The class has no methods; the arrays are read
 * directly by index.
 */
package com.cydelor.challenge.push.chat;

import com.cydelor.challenge.R;

/**
 * Only static final fields live here, so no instance is needed to reach the data. The array
 * references are final but their elements can still be assigned, and such a change is seen by
 * every user of the class. Adding or removing an entry means doing it at the same index in all
 * three arrays, or every later index shifts in one array but not in the others.
 */
public class EmojiTable {
    /**
     * 99 tags, indexes 0 to 98. Each emoji tag is its two-digit index between "[h]" and "[/h]", so
     * index 7 is "[h]07[/h]" and index 42 is "[h]42[/h]". The delete slots break that rule:
     * indexes 27, 55, 83 and 98 all read "[h]dd[/h]", so the tags with digits 27, 55 and 83 do not
     * occur, and the last emoji tag is "[h]97[/h]" at index 97. Because the same string appears
     * four times, a first-match search for "[h]dd[/h]" stops at index 27.
     */
    public static final String[] emojiTags = new String[] {
            "[h]00[/h]",
            "[h]01[/h]",
            "[h]02[/h]",
            "[h]03[/h]",
            "[h]04[/h]",
            "[h]05[/h]",
            "[h]06[/h]",
            "[h]07[/h]",
            "[h]08[/h]",
            "[h]09[/h]",
            "[h]10[/h]",
            "[h]11[/h]",
            "[h]12[/h]",
            "[h]13[/h]",
            "[h]14[/h]",
            "[h]15[/h]",
            "[h]16[/h]",
            "[h]17[/h]",
            "[h]18[/h]",
            "[h]19[/h]",
            "[h]20[/h]",
            "[h]21[/h]",
            "[h]22[/h]",
            "[h]23[/h]",
            "[h]24[/h]",
            "[h]25[/h]",
            "[h]26[/h]",
            "[h]dd[/h]",
            "[h]28[/h]",
            "[h]29[/h]",
            "[h]30[/h]",
            "[h]31[/h]",
            "[h]32[/h]",
            "[h]33[/h]",
            "[h]34[/h]",
            "[h]35[/h]",
            "[h]36[/h]",
            "[h]37[/h]",
            "[h]38[/h]",
            "[h]39[/h]",
            "[h]40[/h]",
            "[h]41[/h]",
            "[h]42[/h]",
            "[h]43[/h]",
            "[h]44[/h]",
            "[h]45[/h]",
            "[h]46[/h]",
            "[h]47[/h]",
            "[h]48[/h]",
            "[h]49[/h]",
            "[h]50[/h]",
            "[h]51[/h]",
            "[h]52[/h]",
            "[h]53[/h]",
            "[h]54[/h]",
            "[h]dd[/h]",
            "[h]56[/h]",
            "[h]57[/h]",
            "[h]58[/h]",
            "[h]59[/h]",
            "[h]60[/h]",
            "[h]61[/h]",
            "[h]62[/h]",
            "[h]63[/h]",
            "[h]64[/h]",
            "[h]65[/h]",
            "[h]66[/h]",
            "[h]67[/h]",
            "[h]68[/h]",
            "[h]69[/h]",
            "[h]70[/h]",
            "[h]71[/h]",
            "[h]72[/h]",
            "[h]73[/h]",
            "[h]74[/h]",
            "[h]75[/h]",
            "[h]76[/h]",
            "[h]77[/h]",
            "[h]78[/h]",
            "[h]79[/h]",
            "[h]80[/h]",
            "[h]81[/h]",
            "[h]82[/h]",
            "[h]dd[/h]",
            "[h]84[/h]",
            "[h]85[/h]",
            "[h]86[/h]",
            "[h]87[/h]",
            "[h]88[/h]",
            "[h]89[/h]",
            "[h]90[/h]",
            "[h]91[/h]",
            "[h]92[/h]",
            "[h]93[/h]",
            "[h]94[/h]",
            "[h]95[/h]",
            "[h]96[/h]",
            "[h]97[/h]",
            "[h]dd[/h]"
    };

    /**
     * 99 drawable ids, one per tag. Index i holds R.drawable.emoji_ with the same two digits as
     * its tag, except the four delete slots 27, 55, 83 and 98, which all hold
     * R.drawable.icon_expression_delete; there is no emoji_27, emoji_55 or emoji_83 in this list.
     * The ids come from the generated R class, so their int values are assigned at build time and
     * may differ between builds; refer to them through R, not as stored numbers.
     */
    public static final int[] emojiResIds = new int[]{
            R.drawable.emoji_00,
            R.drawable.emoji_01,
            R.drawable.emoji_02,
            R.drawable.emoji_03,
            R.drawable.emoji_04,
            R.drawable.emoji_05,
            R.drawable.emoji_06,
            R.drawable.emoji_07,
            R.drawable.emoji_08,
            R.drawable.emoji_09,
            R.drawable.emoji_10,
            R.drawable.emoji_11,
            R.drawable.emoji_12,
            R.drawable.emoji_13,
            R.drawable.emoji_14,
            R.drawable.emoji_15,
            R.drawable.emoji_16,
            R.drawable.emoji_17,
            R.drawable.emoji_18,
            R.drawable.emoji_19,
            R.drawable.emoji_20,
            R.drawable.emoji_21,
            R.drawable.emoji_22,
            R.drawable.emoji_23,
            R.drawable.emoji_24,
            R.drawable.emoji_25,
            R.drawable.emoji_26,
            R.drawable.icon_expression_delete,
            R.drawable.emoji_28,
            R.drawable.emoji_29,
            R.drawable.emoji_30,
            R.drawable.emoji_31,
            R.drawable.emoji_32,
            R.drawable.emoji_33,
            R.drawable.emoji_34,
            R.drawable.emoji_35,
            R.drawable.emoji_36,
            R.drawable.emoji_37,
            R.drawable.emoji_38,
            R.drawable.emoji_39,
            R.drawable.emoji_40,
            R.drawable.emoji_41,
            R.drawable.emoji_42,
            R.drawable.emoji_43,
            R.drawable.emoji_44,
            R.drawable.emoji_45,
            R.drawable.emoji_46,
            R.drawable.emoji_47,
            R.drawable.emoji_48,
            R.drawable.emoji_49,
            R.drawable.emoji_50,
            R.drawable.emoji_51,
            R.drawable.emoji_52,
            R.drawable.emoji_53,
            R.drawable.emoji_54,
            R.drawable.icon_expression_delete,
            R.drawable.emoji_56,
            R.drawable.emoji_57,
            R.drawable.emoji_58,
            R.drawable.emoji_59,
            R.drawable.emoji_60,
            R.drawable.emoji_61,
            R.drawable.emoji_62,
            R.drawable.emoji_63,
            R.drawable.emoji_64,
            R.drawable.emoji_65,
            R.drawable.emoji_66,
            R.drawable.emoji_67,
            R.drawable.emoji_68,
            R.drawable.emoji_69,
            R.drawable.emoji_70,
            R.drawable.emoji_71,
            R.drawable.emoji_72,
            R.drawable.emoji_73,
            R.drawable.emoji_74,
            R.drawable.emoji_75,
            R.drawable.emoji_76,
            R.drawable.emoji_77,
            R.drawable.emoji_78,
            R.drawable.emoji_79,
            R.drawable.emoji_80,
            R.drawable.emoji_81,
            R.drawable.emoji_82,
            R.drawable.icon_expression_delete,
            R.drawable.emoji_84,
            R.drawable.emoji_85,
            R.drawable.emoji_86,
            R.drawable.emoji_87,
            R.drawable.emoji_88,
            R.drawable.emoji_89,
            R.drawable.emoji_90,
            R.drawable.emoji_91,
            R.drawable.emoji_92,
            R.drawable.emoji_93,
            R.drawable.emoji_94,
            R.drawable.emoji_95,
            R.drawable.emoji_96,
            R.drawable.emoji_97,
            R.drawable.icon_expression_delete
    };

    /**
     * 112 entries, 13 more than the other two arrays; the trailing comment on each line is its
     * index. For i up to 98 index i pairs with tag and drawable i. Zero marks a cell with no code
     * point: the delete slots 27, 55, 83 and 98, and the padding 99 to 111, which brings the
     * length to 4 × 28 = 112, so index 111 also falls on the every-28th-cell pattern. Three
     * values, 0x263A, 0x2639 and 0x2764, are below 0x10000 and fit in one Java char; the rest are
     * above 0xFFFF and need two chars as a surrogate pair.
     */
    public static final int[] emojiCodePoints = new int[]{
            0x1F603,    // 00
            0x1F604,    // 01
            0x1F601,    // 02
            0x1F606,    // 03
            0x1F605,    // 04
            0x1F602,    // 05
            0x1F923,    // 06
            0x1F60A,    // 07
            0x263A,     // 08
            0x1F642,    // 09
            0x1F643,    // 10
            0x1F609,    // 11
            0x1F60C,    // 12
            0x1F60D,    // 13
            0x1F618,    // 14
            0x1F617,    // 15
            0x1F619,    // 16
            0x1F61A,    // 17
            0x1F60B,    // 18
            0x1F61B,    // 19
            0x1F61C,    // 20
            0x1F61D,    // 21
            0x1F928,    // 22
            0x1F60E,    // 23
            0x1F929,    // 24
            0x1F60F,    // 25
            0x1F612,    // 26
            0,          // 27
            0x1F614,    // 28
            0x1F61E,    // 29
            0x1F61F,    // 30
            0x1F615,    // 31
            0x1F641,    // 32
            0x2639,     // 33
            0x1F623,    // 34
            0x1F616,    // 35
            0x1F629,    // 36
            0x1F625,    // 37
            0x1F62D,    // 38
            0x1F624,    // 39
            0x1F621,    // 40
            0x1F620,    // 41
            0x1F92F,    // 42
            0x1F632,    // 43
            0x1F633,    // 44
            0x1F631,    // 45
            0x1F628,    // 46
            0x1F630,    // 47
            0x1F613,    // 48
            0x1F62B,    // 49
            0x1F622,    // 50
            0x1F917,    // 51
            0x1F914,    // 52
            0x1F92D,    // 53
            0x1F925,    // 54
            0,          // 55
            0x1F636,    // 56
            0x1F610,    // 57
            0x1F611,    // 58
            0x1F62C,    // 59
            0x1F92A,    // 60
            0x1F644,    // 61
            0x1F626,    // 62
            0x1F627,    // 63
            0x1F62F,    // 64
            0x1F62E,    // 65
            0x1F634,    // 66
            0x1F635,    // 67
            0x1F924,    // 68
            0x1F62A,    // 69
            0x1F910,    // 70
            0x1F922,    // 71
            0x1F92E,    // 72
            0x1F927,    // 73
            0x1F637,    // 74
            0x1F912,    // 75
            0x1F915,    // 76
            0x1F911,    // 77
            0x1F920,    // 78
            0x1F608,    // 79
            0x1F921,    // 80
            0x1F4A9,    // 81
            0x1F480,    // 82
            0,          // 83
            0x1F63B,    // 84
            0x1F639,    // 85
            0x1F44F,    // 86
            0x1F48D,    // 87
            0x1F64A,    // 88
            0x1F648,    // 89
            0x1F649,    // 90
            0x1F4AF,    // 91
            0x1F48B,    // 92
            0x2764,     // 93
            0x1F493,    // 94
            0x1F494,    // 95
            0x1F495,    // 96
            0x1F498,    // 97
            0,          // 98
            0,          // 99
            0,          // 100
            0,          // 101
            0,          // 102
            0,          // 103
            0,          // 104
            0,          // 105
            0,          // 106
            0,          // 107
            0,          // 108
            0,          // 109
            0,          // 110
            0,          // 111
    };
}
