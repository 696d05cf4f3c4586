/*
 * Backs tab back-navigation: push records each selection and popPrevious steps back to the tab
 * selected before the current one.
 */
package com.lorratix.android.Utils;

import java.util.ArrayList;

/**
 * The order in which bottom tabs were selected, most recent on top. A tab appears at most once:
 * selecting it again moves it to the top, so the top is always the tab selected last.
 */
public class FragmentHistory {

    public ArrayList<Integer> stack = new ArrayList<>();

    public void push(int entry) {
        // remove(Integer) removes by value, not by index: with [0, 2, 1], push(2) gives [0, 1, 2].
        stack.remove(Integer.valueOf(entry));
        stack.add(entry);
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public int getStackSize() {
        return stack.size();
    }

    /**
     * Drops the top entry and returns the one below it, which is now the top. Returns -1 when no
     * entry is left.
     */
    public int popPrevious() {
        // With [0, 1, 2] this leaves [0, 1] and returns 1; with one entry it empties the list and
        // returns -1.
        if (!stack.isEmpty())
            stack.remove(stack.size() - 1);

        if (stack.isEmpty())
            return -1;

        return stack.get(stack.size() - 1);
    }

    public void emptyStack() {
        stack.clear();
    }
}
