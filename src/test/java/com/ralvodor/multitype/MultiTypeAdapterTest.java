package com.ralvodor.multitype;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pull.adapter.BasePullAdapter;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MultiTypeAdapterTest {

    static class Item implements ViewTypeProvider {
        final int type;
        final String text;

        Item(int type, String text) {
            this.type = type;
            this.text = text;
        }

        @Override
        public int getViewType(int position) {
            return type;
        }
    }

    static int created;
    static int attached;

    static class OneLineHolder extends MultiTypeViewHolder<Item> {
        Object[] extras;

        OneLineHolder(View view) {
            super(view);
            created++;
        }

        @Override
        public void onAttach(MultiTypeAdapter<Item> adapter, Object... extras) {
            this.extras = extras;
            attached++;
        }

        @Override
        public void bind(int position, Item data) {
            ((TextView) itemView.findViewById(android.R.id.text1)).setText(data.text);
        }
    }

    static class TwoLineHolder extends MultiTypeViewHolder<Item> {
        private TwoLineHolder(View view) {
            super(view);
            created++;
        }

        @Override
        public void bind(int position, Item data) {
            ((TextView) itemView.findViewById(android.R.id.text2)).setText(data.text);
        }
    }

    /** An inner class has no (View) constructor, so it can't be built. */
    class BrokenHolder extends MultiTypeViewHolder<Item> {
        BrokenHolder(View view) {
            super(view);
        }

        @Override
        public void bind(int position, Item data) {
            fail("never bound");
        }
    }

    static class PullOneLineHolder extends MultiTypePullViewHolder<Item> {
        PullOneLineHolder(View view) {
            super(view);
            created++;
        }

        @Override
        public void onAttach(MultiTypePullAdapter<Item> adapter, Object... extras) {
            attached++;
        }

        @Override
        public void bind(int position, Item data) {
            ((TextView) itemView.findViewById(android.R.id.text1)).setText(data.text);
        }
    }

    static class PullTwoLineHolder extends MultiTypePullViewHolder<Item> {
        private PullTwoLineHolder(View view) {
            super(view);
            created++;
        }

        @Override
        public void bind(int position, Item data) {
            ((TextView) itemView.findViewById(android.R.id.text2)).setText(data.text);
        }
    }

    class PullBrokenHolder extends MultiTypePullViewHolder<Item> {
        PullBrokenHolder(View view) {
            super(view);
        }

        @Override
        public void bind(int position, Item data) {
            fail("never bound");
        }
    }

    private Context context;
    private ListView listView;
    private final List<Item> items = new ArrayList<>(Arrays.asList(
            new Item(0, "a"), new Item(0, "b"), new Item(1, "c"), new Item(0, "d")));

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        listView = new ListView(context);
        created = 0;
        attached = 0;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listRowsComeFromTheirTypesLayoutAndHolder() {
        MultiTypeAdapter<Item> adapter = new MultiTypeAdapter<>(context, items);
        adapter.addItemType(android.R.layout.simple_list_item_1, OneLineHolder.class)
                .addItemType(android.R.layout.simple_list_item_2, TwoLineHolder.class);
        adapter.setExtras("x", 7);
        listView.setAdapter(adapter);

        View row0 = adapter.getView(0, null, listView);
        View row2 = adapter.getView(2, null, listView);
        assertEquals("a", text(row0, android.R.id.text1));
        assertNull(row0.findViewById(android.R.id.text2));
        assertEquals("c", text(row2, android.R.id.text2));
        OneLineHolder holder = (OneLineHolder) row0.getTag(R.id.multi_adapter_id);
        assertArrayEquals(new Object[]{"x", 7}, holder.extras);
        assertTrue(row2.getTag(R.id.multi_adapter_id) instanceof TwoLineHolder);
        assertEquals(2, adapter.getViewTypeCount());

        // A recycled row is rebound with its holder; no holder is made and onAttach isn't rerun.
        assertSame(row0, adapter.getView(3, row0, listView));
        assertEquals("d", text(row0, android.R.id.text1));
        assertSame(holder, row0.getTag(R.id.multi_adapter_id));
        assertEquals(2, created);
        assertEquals(1, attached);
    }

    @Test
    public void firstAndLastOfType() {
        MultiTypeAdapter<Item> adapter = new MultiTypeAdapter<>(context, items);
        MultiTypePullAdapter<Item> pullAdapter = new MultiTypePullAdapter<>(context, items);
        boolean[][] expected = {{true, false}, {false, true}, {true, true}, {true, true}};
        for (int i = 0; i < items.size(); i++) {
            assertEquals("first " + i, expected[i][0], adapter.isFirstOfType(i));
            assertEquals("last " + i, expected[i][1], adapter.isLastOfType(i));
            assertEquals("pull first " + i, expected[i][0], pullAdapter.isFirstOfType(i));
            assertEquals("pull last " + i, expected[i][1], pullAdapter.isLastOfType(i));
        }
    }

    @Test
    public void anItemWithoutATypeThrows() {
        List<Object> plain = new ArrayList<Object>(Arrays.asList(new Item(0, "a"), "no type"));
        MultiTypeAdapter<Object> adapter = new MultiTypeAdapter<>(context, plain);
        MultiTypePullAdapter<Object> pullAdapter = new MultiTypePullAdapter<>(context, plain);
        assertEquals(0, adapter.getItemViewType(0));
        try {
            adapter.getItemViewType(1);
            fail();
        } catch (IllegalStateException expectedError) {
            assertTrue(expectedError.getMessage().contains("getItemViewType"));
        }
        try {
            pullAdapter.getView(1, null, listView);
            fail();
        } catch (IllegalStateException expectedError) {
            assertTrue(expectedError.getMessage().contains("myGetItemViewType"));
        }
    }

    @Test
    public void aHolderThatCantBeBuiltLeavesTheRowUnbound() {
        MultiTypeAdapter<Item> adapter = new MultiTypeAdapter<>(context, items);
        adapter.addItemType(android.R.layout.simple_list_item_1, BrokenHolder.class);
        View row = adapter.getView(0, null, listView);
        assertEquals("", text(row, android.R.id.text1));
        assertNull(row.getTag(R.id.multi_adapter_id));
        assertSame(row, adapter.getView(1, row, listView));
        assertEquals("", text(row, android.R.id.text1));
    }

    @Test
    public void pullListRowsComeFromTheirTypesLayoutAndHolder() {
        MultiTypePullAdapter<Item> adapter = new MultiTypePullAdapter<>(context, items);
        adapter.addItemType(android.R.layout.simple_list_item_1, PullOneLineHolder.class)
                .addItemType(android.R.layout.simple_list_item_2, PullTwoLineHolder.class);
        listView.setAdapter(adapter);
        assertEquals(4, adapter.getCount());

        View row0 = adapter.getView(0, null, listView);
        View row2 = adapter.getView(2, null, listView);
        assertEquals("a", text(row0, android.R.id.text1));
        assertEquals("c", text(row2, android.R.id.text2));
        assertNull(row0.findViewById(android.R.id.text2));

        assertSame(row0, adapter.getView(3, row0, listView));
        assertEquals("d", text(row0, android.R.id.text1));
        assertEquals(2, created);
        assertEquals(1, attached);
        // A recycled row of another type is not reused for this one.
        View row1 = adapter.getView(1, row2, listView);
        assertNotSame(row2, row1);
        assertEquals("b", text(row1, android.R.id.text1));
        assertEquals(3, created);
    }

    @Test
    public void pullHolderThatCantBeBuiltGivesAnEmptyPlaceholderRow() {
        MultiTypePullAdapter<Item> adapter = new MultiTypePullAdapter<>(context, items);
        adapter.addItemType(android.R.layout.simple_list_item_1, PullBrokenHolder.class);
        View row = adapter.getView(0, null, listView);
        assertEquals(View.class, row.getClass());
        // An unregistered type (1) also gets the placeholder, which is reused but never bound.
        View row2 = adapter.getView(2, null, listView);
        assertEquals(View.class, row2.getClass());
        assertSame(row, adapter.getView(1, row, listView));
        BasePullAdapter.ViewHolder holder = adapter.onCreateItemViewHolder(listView, 5);
        assertFalse(holder instanceof MultiTypePullViewHolder);
    }
}
