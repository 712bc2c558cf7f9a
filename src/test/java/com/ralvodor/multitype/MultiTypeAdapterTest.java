/*
 * Checks that the multi-type list adapters pick each row's layout and holder class from the item's
 * view type, and rebuild nothing when a recycled row of the same type is passed back in. They also
 * report where each run of equal types begins and ends, and fail or fall back to a bare row for
 * items without a type and for holders that can't be built. The holder classes below count their
 * constructions in the static `created` and collect attach arguments in the static `extras`, so
 * each test that reads them resets them first. Both the plain and the pull adapter run against the
 * same four items, whose types are 0, 0, 1, 0.
 */
package com.ralvodor.multitype;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiTypeAdapterTest {

    /**
     * The type is fixed per item and ignores the position argument, so the same item reports the
     * same type wherever it sits in the list.
     */
    static class Item implements ViewTypeProvider {
        final int type;
        final String text;

        Item(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public int getViewType(int position) {
            return type;
        }
    }

    /**
     * Static because the adapter builds the holders itself, so the test can reach these counters
     * only through the class.
     */
    static int created;
    static List<Object> extras;

    static class Line extends MultiTypeViewHolder<Item> {
        Line(View view) {
            super(view);
            created++;
        }

        /**
         * The whole varargs array is added as one element, which is why the test later casts
         * `extras.get(0)` to `Object[]`.
         */
        public void onAttach(MultiTypeAdapter<Item> adapter, Object... extras) {
            MultiTypeAdapterTest.extras.add(extras);
        }

        public void bind(int position, Item data) {
            ((TextView) itemView.findViewById(android.R.id.text1)).setText(data.text);
        }
    }

    /**
     * Its only constructor is private, yet the first test expects row 2 to carry a `TwoLines`
     * holder, so the adapter must be able to reach a private constructor.
     */
    static class TwoLines extends Line {
        private TwoLines(View view) {
            super(view);
        }
    }

    static class PullLine extends MultiTypePullViewHolder<Item> {
        PullLine(View view) {
            super(view);
            created++;
        }

        public void bind(int position, Item data) {
            ((TextView) itemView.findViewById(android.R.id.text1)).setText(data.text);
        }
    }

    private final ListView list = new ListView(RuntimeEnvironment.getApplication());
    /**
     * Runs of equal type are positions 0–1 (type 0), 2 (type 1) and 3 (type 0), which drives the
     * first/last expectations below.
     */
    private final List<Item> items = Arrays.asList(new Item(0, "a"), new Item(0, "b"), new Item(1, "c"), new Item(0, "d"));

    private static String text(View row) {
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void rowsComeFromTheirTypesLayoutAndHolderAndRecycledRowsAreRebound() {
        // Reset because other tests in this class also construct holders.
        created = 0;
        extras = new ArrayList<>();
        MultiTypeAdapter<Item> adapter = new MultiTypeAdapter<>(list.getContext(), items);
        // Types are matched to registrations in order: type 0 gets `simple_list_item_1` with
        // `Line`, and type 1 gets `simple_list_item_2` with `TwoLines`.
        adapter.addItemType(android.R.layout.simple_list_item_1, Line.class)
                .addItemType(android.R.layout.simple_list_item_2, TwoLines.class);
        adapter.setExtras("x");
        View row0 = adapter.getView(0, null, list);
        View row2 = adapter.getView(2, null, list);
        assertEquals("a", text(row0));
        // `simple_list_item_1` has no `text2`, so its absence proves row 0 was inflated from type
        // 0's layout.
        assertNull(row0.findViewById(android.R.id.text2));
        assertEquals("c", text(row2));
        assertEquals(TwoLines.class, row2.getTag(R.id.multi_adapter_id).getClass());
        // Position 3 is type 0 like row 0, so the adapter returns the same view and rebinds it to
        // "d" instead of inflating a new row.
        assertSame(row0, adapter.getView(3, row0, list));
        assertEquals("d", text(row0));
        // Only rows 0 and 2 built holders; the reuse at position 3 neither built nor attached a
        // new one, so both counts stay at 2.
        assertEquals(2, created);
        assertEquals(2, extras.size());
        // The attached extras are exactly the array given to `setExtras`.
        assertArrayEquals(new Object[]{"x"}, (Object[]) extras.get(0));
    }

    @Test
    public void pullRowsComeFromTheirTypesLayoutAndHolder() {
        created = 0;
        MultiTypePullAdapter<Item> adapter = new MultiTypePullAdapter<>(list.getContext(), items);
        // Both types share one holder class, so only the layout tells the rows apart.
        adapter.addItemType(android.R.layout.simple_list_item_1, PullLine.class)
                .addItemType(android.R.layout.simple_list_item_2, PullLine.class);
        View row0 = adapter.getView(0, null, list);
        View row2 = adapter.getView(2, null, list);
        assertNull(row0.findViewById(android.R.id.text2));
        assertNotNull(row2.findViewById(android.R.id.text2));
        // Reuse works the same for the pull adapter, and `created` stays 2 after it.
        assertSame(row0, adapter.getView(3, row0, list));
        assertEquals("d", text(row0));
        assertEquals(2, created);
    }

    @Test
    public void firstAndLastOfType() {
        MultiTypeAdapter<Item> adapter = new MultiTypeAdapter<>(list.getContext(), items);
        MultiTypePullAdapter<Item> pull = new MultiTypePullAdapter<>(list.getContext(), items);
        // Each pair is {first, last}. Position 0 starts the 0-run but position 1 continues it;
        // position 1 ends it; position 2 is a run of one; position 3 is also alone, because
        // position 2 breaks the run. No types are registered, so only item types matter.
        boolean[][] expected = {{true, false}, {false, true}, {true, true}, {true, true}};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], adapter.isFirstOfType(i));
            assertEquals(expected[i][1], adapter.isLastOfType(i));
            assertEquals(expected[i][0], pull.isFirstOfType(i));
            assertEquals(expected[i][1], pull.isLastOfType(i));
        }
    }

    @Test
    public void anItemWithoutATypeThrows() {
        // Position 1 holds a plain String, which gives the adapters no view type.
        List<Object> plain = Arrays.asList(new Item(0, "a"), "no type");
        for (BaseAdapter adapter : new BaseAdapter[]{new MultiTypeAdapter<>(list.getContext(), plain),
                new MultiTypePullAdapter<>(list.getContext(), plain)}) {
            try {
                adapter.getView(1, null, list);
                fail();
            } catch (IllegalStateException expected) {
                // The message must name the view-type method with its `(int)` parameter; only that
                // fragment is checked.
                assertTrue(expected.getMessage().contains("etItemViewType(int)"));
            }
        }
    }

    @Test
    public void aHolderThatCantBeBuiltLeavesTheRowUnbound() {
        // An abstract holder can't be built.
        MultiTypeAdapter<Item> adapter = new MultiTypeAdapter<>(list.getContext(), items);
        // The raw `Class` cast lets the abstract holder class through the generic parameter;
        // inflating still works, but no holder gets attached.
        adapter.addItemType(android.R.layout.simple_list_item_1, (Class) MultiTypeViewHolder.class);
        View row = adapter.getView(0, null, list);
        // No holder tag means nothing will bind this row.
        assertNull(row.getTag(R.id.multi_adapter_id));
        assertSame(row, adapter.getView(1, row, list));
        // Reusing the unbound row for position 1 leaves the layout's text empty rather than
        // showing "b".
        assertEquals("", text(row));

        // The pull adapter gives an empty placeholder row, also for an unregistered type.
        MultiTypePullAdapter<Item> pull = new MultiTypePullAdapter<>(list.getContext(), items);
        pull.addItemType(android.R.layout.simple_list_item_1, (Class) MultiTypePullViewHolder.class);
        View placeholder = pull.getView(0, null, list);
        // Unlike the plain adapter, the pull adapter returns a bare `View`, not the inflated
        // layout. Position 2 is type 1, which has no registration at all.
        assertEquals(View.class, placeholder.getClass());
        assertEquals(View.class, pull.getView(2, null, list).getClass());
        // A placeholder passed back in comes back unchanged.
        assertSame(placeholder, pull.getView(1, placeholder, list));

        // A null item gets an empty row from the list adapter too.
        MultiTypeAdapter<Item> withNull = new MultiTypeAdapter<>(list.getContext(), Arrays.asList(new Item(0, "a"), null));
        withNull.addItemType(android.R.layout.simple_list_item_1, Line.class);
        // The null item at position 1 yields a bare `View` even though type 0 is registered.
        assertEquals(View.class, withNull.getView(1, null, list).getClass());
    }
}
