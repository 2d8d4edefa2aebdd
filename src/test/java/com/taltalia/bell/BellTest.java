package com.taltalia.bell;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A fresh phone for each test; afterwards the static state the app and its libraries keep is
 * cleared, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class BellTest {
    protected Phone phone;

    @Before
    public void newPhone() {
        phone = new Phone();
    }

    @After
    public void endProcess() {
        phone.stopServices();
        Phone.resetStatics();
    }
}
