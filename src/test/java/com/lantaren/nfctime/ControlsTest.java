/*
 * Checks two pieces on their own: Setting's MAC text parsing into a clean hex string and six
 * bytes, and SaldoGridView measuring the full height of all its rows.
 */
package com.lantaren.nfctime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    @Test
    public void macRules() {
        Setting setting = new Setting();
        // Colons, dashes, dots and spaces are dropped and the hex letters upper-cased.
        setting.setMAC("00:1a:2B-3c.4D 5e");
        assertEquals("001A2B3C4D5E", setting.PureMAC());
        assertArrayEquals(new byte[] { 0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E }, setting.RealMAC());
        setting.setMAC("FF:80:7F:01:02:03");
        // Hex above 7F becomes a negative Java byte: FF is -1 and 80 is -128.
        assertArrayEquals(new byte[] { -1, -128, 0x7F, 1, 2, 3 }, setting.RealMAC());
        // Five groups are refused: the text becomes empty and the bytes six zeros.
        setting.setMAC("00:1a:2B:3c:4D");
        assertEquals("", setting.PureMAC());
        assertArrayEquals(new byte[6], setting.RealMAC());
    }

    @Test
    public void saldoGridShowsAllItsRows() {
        SaldoGridView grid = new SaldoGridView(RuntimeEnvironment.getApplication());
        String[] cells = new String[20];
        java.util.Arrays.fill(cells, "cell");
        grid.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, cells));
        // Although the height is limited to 100 pixels, the grid is expected to take the height of
        // all 20 rows.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        View row = grid.getAdapter().getView(0, null, grid);
        // One row measured at the same width gives the expected height of each row.
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(20 * row.getMeasuredHeight(), grid.getMeasuredHeight());
    }
}
