/*
 * Keeps, for each tab, a Stack of fragments mirrored into the FragmentManager. Every push, pop,
 * replace and tab switch edits the stack and builds one transaction that detaches, attaches, adds
 * or removes the matching fragments, then commits it through commit so the manager catches up at
 * once. selectedTabIndex picks the stack these calls act on, so push and replace do nothing until
 * switchTab has run. Tags from generateTag let onSaveInstanceState store each stack as a list of
 * tags, and restoreFromBundle find the re-created fragments again.
 */
package com.lorratix.android.Utils;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps one fragment back stack per bottom tab inside one container. Only the top fragment of the
 * selected tab is attached; the other fragments stay added but detached, so their views are
 * destroyed and rebuilt when they come back. Each tab's root comes from the RootFragmentListener
 * the first time the tab is shown.
 */
public class FragNavController {

    public static final String EXTRA_SELECTED_TAB = FragNavController.class.getName() + ":selected_tab";
    public static final String EXTRA_TAG_COUNT = FragNavController.class.getName() + ":tag_count";
    /**
     * The tab index is appended to this key, giving one key per stack, e.g. the prefix followed by
     * 0 for the first tab.
     */
    public static final String EXTRA_STACK = FragNavController.class.getName() + ":stack_";

    public final FragmentManager fragmentManager;
    public final int containerId;
    /**
     * One stack per tab, created in the constructor and never resized; the top of each is the
     * fragment that tab shows.
     */
    public final List<Stack<Fragment>> fragmentStacks;
    public final TransactionListener transactionListener;
    public final RootFragmentListener rootFragmentListener;

    /**
     * -1 until the first switchTab.
     */
    public int selectedTabIndex = -1;
    /**
     * Only grows, and is saved and restored, so tags made after a restore do not clash with
     * restored ones.
     */
    public int tagCount = 0;

    public interface TransactionListener {
        void onTabTransaction(Fragment fragment, int index);

        void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    public interface RootFragmentListener {
        Fragment getRootFragment(int index);
    }

    public enum TransactionType {
        PUSH,
        POP,
        REPLACE
    }

    public static Builder newBuilder(@Nullable Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
        return new Builder(savedInstanceState, fragmentManager, containerId);
    }

    public static class Builder {
        public final Bundle savedInstanceState;
        public final FragmentManager fragmentManager;
        public final int containerId;
        public TransactionListener transactionListener;
        public RootFragmentListener rootFragmentListener;
        /**
         * Stays 0 if rootFragmentListener is never called on the builder, which leaves no stacks
         * and makes every switchTab throw.
         */
        public int numberOfTabs;

        public Builder(@Nullable Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
            this.savedInstanceState = savedInstanceState;
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        public Builder transactionListener(TransactionListener transactionListener) {
            this.transactionListener = transactionListener;
            return this;
        }

        public Builder rootFragmentListener(RootFragmentListener rootFragmentListener, int numberOfTabs) {
            this.rootFragmentListener = rootFragmentListener;
            this.numberOfTabs = numberOfTabs;
            return this;
        }

        public FragNavController build() {
            return new FragNavController(this);
        }
    }

    public FragNavController(Builder builder) {
        fragmentManager = builder.fragmentManager;
        containerId = builder.containerId;
        transactionListener = builder.transactionListener;
        rootFragmentListener = builder.rootFragmentListener;

        // The number of stacks is fixed here; restoreFromBundle reads saved stacks only up to this
        // count.
        fragmentStacks = new ArrayList<>(builder.numberOfTabs);
        for (int i = 0; i < builder.numberOfTabs; i++)
            fragmentStacks.add(new Stack<Fragment>());

        if (builder.savedInstanceState != null)
            restoreFromBundle(builder.savedInstanceState);
    }

    /**
     * The fragment manager has already re-created the saved fragments, attached or detached as
     * they were; only the stacks are rebuilt here, by tag. A tag the manager no longer knows is
     * skipped.
     */
    public void restoreFromBundle(Bundle savedInstanceState) {
        // For example, a saved count of 7 makes the next generated tag end in 8.
        tagCount = savedInstanceState.getInt(EXTRA_TAG_COUNT, 0);

        for (int i = 0; i < fragmentStacks.size(); i++) {
            ArrayList<String> tags = savedInstanceState.getStringArrayList(EXTRA_STACK + i);
            if (tags == null)
                continue;

            for (String tag : tags) {
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment != null)
                    fragmentStacks.get(i).push(fragment);
            }
        }

        int index = savedInstanceState.getInt(EXTRA_SELECTED_TAB, -1);
        // A saved index is kept only if its stack was rebuilt with at least one fragment;
        // otherwise selectedTabIndex stays -1 and the next switchTab creates a fresh root.
        if (index >= 0 && index < fragmentStacks.size() && !fragmentStacks.get(index).isEmpty())
            selectedTabIndex = index;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_SELECTED_TAB, selectedTabIndex);
        outState.putInt(EXTRA_TAG_COUNT, tagCount);

        for (int i = 0; i < fragmentStacks.size(); i++) {
            ArrayList<String> tags = new ArrayList<>();
            // Stack iteration runs from bottom to top, so pushing the tags back in saved order
            // rebuilds the same stack.
            for (Fragment fragment : fragmentStacks.get(i))
                tags.add(fragment.getTag());
            outState.putStringArrayList(EXTRA_STACK + i, tags);
        }
    }

    /**
     * Shows the top fragment of the tab, creating its root on first use. Switching to the tab
     * already shown does nothing.
     */
    public void switchTab(int index) {
        if (index < 0 || index >= fragmentStacks.size())
            throw new IndexOutOfBoundsException("Can't switch to a tab that hasn't been initialized, Index : " + index + ", current stack size : " + fragmentStacks.size());

        Fragment current = getCurrentFrag();
        // When the selected tab's stack is empty, current is null and the call goes on to create
        // its root.
        if (index == selectedTabIndex && current != null)
            return;

        // The detach and the add or attach share one transaction, so the old and new fragments
        // change in a single commit.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (current != null)
            ft.detach(current);

        selectedTabIndex = index;
        Stack<Fragment> stack = fragmentStacks.get(index);
        Fragment fragment;

        if (stack.isEmpty()) {
            fragment = rootFragmentListener.getRootFragment(index);
            stack.push(fragment);
            // The generated tag is what onSaveInstanceState stores for this fragment.
            ft.add(containerId, fragment, generateTag(fragment));
        } else {
            fragment = stack.peek();
            ft.attach(fragment);
        }

        commit(ft);

        if (transactionListener != null)
            transactionListener.onTabTransaction(fragment, index);
    }

    public void pushFragment(Fragment fragment) {
        pushFragment(fragment, null);
    }

    public void pushFragment(Fragment fragment, @Nullable FragNavTransactionOptions transactionOptions) {
        // Does nothing before the first switchTab, since there is no selected stack to push onto.
        if (fragment == null || selectedTabIndex == -1)
            return;

        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment current = getCurrentFrag();
        if (current != null)
            ft.detach(current);

        ft.add(containerId, fragment, generateTag(fragment));
        // Pushed before commit, so getCurrentFrag already returns the new fragment while the
        // commit runs.
        fragmentStacks.get(selectedTabIndex).push(fragment);
        commit(ft);

        if (transactionListener != null)
            transactionListener.onFragmentTransaction(fragment, TransactionType.PUSH);
    }

    /**
     * Removes the top fragment of the current tab and shows the one below it. A root fragment is
     * never popped.
     */
    public void popFragment() {
        if (!isRootFragment())
            popTo(fragmentStacks.get(selectedTabIndex).size() - 1);
    }

    public void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, null);
    }

    /**
     * Puts the fragment in place of the current tab's top fragment.
     */
    public void replaceFragment(Fragment fragment, @Nullable FragNavTransactionOptions transactionOptions) {
        if (fragment == null || selectedTabIndex == -1)
            return;

        Stack<Fragment> stack = fragmentStacks.get(selectedTabIndex);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The old top is removed, not detached, so it is destroyed and cannot come back with a
        // pop; on an empty stack the new fragment just becomes the root.
        if (!stack.isEmpty())
            ft.remove(stack.pop());

        ft.add(containerId, fragment, generateTag(fragment));
        stack.push(fragment);
        commit(ft);

        if (transactionListener != null)
            transactionListener.onFragmentTransaction(fragment, TransactionType.REPLACE);
    }

    /**
     * Pops the current tab back to its root fragment.
     */
    public void clearStack() {
        if (!isRootFragment())
            popTo(1);
    }

    private void popTo(int size) {
        Stack<Fragment> stack = fragmentStacks.get(selectedTabIndex);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Popped fragments are removed, so their state is discarded, unlike the detach used on
        // push.
        while (stack.size() > size)
            ft.remove(stack.pop());

        // The stack is never empty here, because both callers return early when isRootFragment is
        // true.
        Fragment fragment = stack.peek();
        ft.attach(fragment);
        commit(ft);

        if (transactionListener != null)
            transactionListener.onFragmentTransaction(fragment, TransactionType.POP);
    }

    /**
     * True when the current tab holds at most its root fragment, or no tab is shown yet.
     */
    public boolean isRootFragment() {
        // A -1 index counts as root, which makes popFragment and clearStack do nothing before the
        // first tab is shown.
        return selectedTabIndex == -1 || fragmentStacks.get(selectedTabIndex).size() <= 1;
    }

    @Nullable
    public Fragment getCurrentFrag() {
        if (selectedTabIndex == -1 || fragmentStacks.get(selectedTabIndex).isEmpty())
            return null;

        return fragmentStacks.get(selectedTabIndex).peek();
    }

    public String generateTag(Fragment fragment) {
        // The prefix increment means the first tag is the class name followed by 1, and the next
        // fragment of any class gets 2.
        return fragment.getClass().getName() + ++tagCount;
    }

    /**
     * Allows state loss, since navigation also runs from onCreate, network callbacks and dialog
     * listeners, and runs the transaction at once so the stacks and the fragment manager agree.
     * When the manager is already executing transactions (a call from inside a fragment
     * callback), the transaction stays queued and runs at the end of that execution.
     */
    public void commit(FragmentTransaction ft) {
        ft.commitAllowingStateLoss();
        try {
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
