/*
 * Keeps the fixed list of pages a flow may show, plus a history stack of visited pages; the first
 * listed page is pushed at construction. The top of the history is the current page. Its position
 * in the list gives its index and its tag, so index 2 gives "fragment2".
 */
package com.cyridor.app.base.activity.navigationbar;

import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;

import java.util.ArrayList;
import java.util.Stack;

public final class NavigationStack {
    private ArrayList<NavigationPage> pages = new ArrayList<NavigationPage>();
    private Stack<NavigationPage> history = new Stack<NavigationPage>();

    public NavigationStack(ArrayList<NavigationPage> pageList) {
        pages.addAll(pageList);
        push(pages.get(0));
    }

    /**
     * Discards the top entry and returns the page now on top, which is the one to show.
     */
    public final NavigationPage pop() {
        NavigationPage popped = null;

        if (history.size() > 0) {
            history.pop();
            popped = history.peek();
        }

        return popped;
    }

    public final void push(NavigationPage page) {
        // Pages that are not in the list are ignored.
        if (pages.contains(page)) {
            history.push(page);
        }
    }

    public final NavigationPage current() {
        return history.size() > 0 ? history.peek() : null;
    }

    public final String currentTag() {
        return history.size() > 0 ? "fragment" + currentIndex() : null;
    }

    public final int currentIndex() {
        return history.size() > 0 ? pages.indexOf(history.peek()) : -1;
    }

    public final ArrayList<NavigationPage> getPages() {
        return pages;
    }

    public final Stack<NavigationPage> getHistory() {
        return history;
    }
}
