/*
 * Each call reads the string-array resource again and wraps it with Arrays.asList, so the lists
 * are fixed-size, and add or remove throws UnsupportedOperationException.
 */
package com.galbemex.seekbird.helper;

import android.content.Context;

import com.galbemex.seekbird.R;

import java.util.Arrays;
import java.util.List;

/**
 * The instruction questions and their answers, in the same order.
 */
public class DataHelper {

    public static List<String> instructionsTitleList(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.instructions_title));
    }

    public static List<String> instructionsContentList(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.instructions_content));
    }
}
