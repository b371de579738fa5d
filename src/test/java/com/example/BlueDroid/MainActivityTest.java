package com.example.BlueDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void OpensWithArrowsReadoutsConsoleAndMenu() throws Exception
    {
        Start.Host();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        for (int id : new int[]{R.id.ibutton_forward, R.id.ibutton_left, R.id.ibutton_back, R.id.ibutton_right})
            assertTrue(activity.findViewById(id) instanceof ImageButton);
        for (int id : new int[]{R.id.tvReciveConsole, R.id.tvBatVolt, R.id.tvBatCurrent, R.id.tvBatPower})
            assertTrue(activity.findViewById(id) instanceof TextView);

        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertNotNull(menu.findItem(R.id.connect_ic).getIcon());
        assertNotNull(menu.findItem(R.id.log_ic));
        assertNotNull(menu.findItem(R.id.help_ic));
        assertEquals(3, menu.size());
    }
}
