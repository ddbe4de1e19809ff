/*
 * Groups int ids into fixed named arrays, one array per attribute set, for lookup by array name;
 * it holds no methods and no state beyond these constants.
 */
package com.huawei.imedia.dolby;

/**
 * Declared final with only static members, so it cannot be subclassed and serves purely as a
 * namespace.
 */
public final class R$styleable {
    /**
     * Each array lists its ids in ascending order, and an entry's position is its offset within
     * its group, so inserting or reordering ids shifts every later offset. The final modifier
     * fixes only the array reference, so element values remain writable.
     */
    public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130837504};
    public static final int[] CoordinatorLayout = new int[]{2130837573, 2130837585};
    public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130837575, 2130837576, 2130837577, 2130837578, 2130837579, 2130837580};
    public static final int[] CustomScrollbarView = new int[]{2130837505};
    /**
     * Seventeen ids, the longest group here.
     */
    public static final int[] DiscreteSeekBar = new int[]{2130837508, 2130837509, 2130837510, 2130837511, 2130837512, 2130837513, 2130837514, 2130837515, 2130837516, 2130837517, 2130837518, 2130837519, 2130837520, 2130837521, 2130837522, 2130837523, 2130837524};
    public static final int[] FontFamily = new int[]{2130837531, 2130837532, 2130837533, 2130837534, 2130837535, 2130837536};
    public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130837530, 2130837537, 2130837538, 2130837539, 2130837586};
    public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientColorItem = new int[]{16843173, 16844052};
    public static final int[] HwClickEffect = new int[]{2130837540, 2130837542, 2130837543, 2130837544, 2130837545, 2130837546, 2130837547};
    public static final int[] HwScrollbarView = new int[]{2130837556, 2130837557, 2130837558, 2130837559, 2130837560, 2130837561, 2130837562, 2130837564, 2130837565, 2130837566, 2130837567, 2130837568, 2130837571};
    public static final int[] HwTranslateAnimation = new int[]{2130837554, 2130837555, 2130837569, 2130837570};
    public static final int[] ItemDrawableLayout = new int[]{2130837572, 2130837581};
    public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130837525, 2130837526, 2130837527, 2130837528, 2130837529, 2130837574, 2130837582, 2130837583, 2130837584};
    /**
     * A single-entry group, so its only valid offset is zero.
     */
    public static final int[] Theme = new int[]{2130837507};
}
