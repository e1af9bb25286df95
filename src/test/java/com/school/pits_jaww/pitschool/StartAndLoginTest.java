package com.school.pits_jaww.pitschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class StartAndLoginTest extends AppTest {

    @Test
    public void splashHandsOverToLoginAfterTwoSeconds() {
        Splash splash = start(Splash.class, new Intent(Intent.ACTION_MAIN));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, next());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent login = next();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
