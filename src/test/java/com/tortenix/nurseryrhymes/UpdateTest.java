package com.tortenix.nurseryrhymes;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

public class UpdateTest extends AppTest {

    @Test
    public void firstRunFromTheLauncherOpensTheUpdateScreen() throws Exception {
        Host host = Host.launch(null);
        assertEquals(UpdateScreenActivity.class, host.top().getClass());
        TextView msg = host.top().findViewById(R.id.txtUpdateMsg);
        assertEquals(host.top().getString(R.string.str_firstupdate), msg.getText().toString());
        Button update = host.top().findViewById(R.id.btnUpdate);
        assertEquals(host.top().getString(R.string.btnupdateaccepttext), update.getText().toString());
    }
}
