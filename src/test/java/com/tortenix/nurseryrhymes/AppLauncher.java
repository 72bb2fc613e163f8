package com.tortenix.nurseryrhymes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host here, no test of its jobs: start.sh runs it. It starts the app from
 * its launcher and prints what shows, then does each step of the property "steps" (texts to tap
 * or "back", split at "|") and prints what shows after it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Host host = Host.launch(null);
        System.out.print(host.screen());
        for (String step : System.getProperty("steps", "").split("\\|")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("-> " + step);
            if (step.equals("back")) {
                host.back();
            } else {
                host.tap(step);
            }
            System.out.print(host.screen());
        }
    }
}
