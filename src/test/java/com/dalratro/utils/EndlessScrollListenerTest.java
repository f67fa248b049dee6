/*
 * Drives EndlessScrollListener with a layout manager whose item count and last visible position
 * come from two fields, and records each onLoadMore call as page/total.
 */
package com.dalratro.utils;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {
    private int total, last;

    @Test
    public void loadsMoreOnceAtTheEndAndStartsOverWhenTheListShrinks() {
        LinearLayoutManager manager = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override
            public int findLastVisibleItemPosition() {
                return last;
            }

            @Override
            public int getItemCount() {
                return total;
            }
        };
        List<String> loads = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loads.add(page + "/" + totalItemsCount);
            }
        };
        // Each pair is item count and last visible position. 10/9 loads page 1 and the repeat does
        // not; 20/19 loads page 2 after growth; the shrink to 5 starts over, so 8/7 loads page 1
        // again.
        int[][] scrolls = {{10, 5}, {10, 9}, {10, 9}, {20, 15}, {20, 19}, {5, 4}, {8, 7}};
        for (int[] scroll : scrolls) {
            total = scroll[0];
            last = scroll[1];
            listener.onScrolled(null, 0, 10);
        }
        assertEquals(List.of("1/10", "2/20", "1/8"), loads);
    }
}
