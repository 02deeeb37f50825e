/*
 * Loads the workout page from the assets folder into HtmlUnit and replaces its bridge object and
 * interval timer with script, so one test can walk a whole workout second by second. After each
 * step the test reads the page's text and the list of bridge calls. calls() empties that list each
 * time, so each check sees only the calls made since the previous one. The expected timings come
 * from the page: 12 exercises of 30 seconds, with 10-second rests between them.
 */
package com.lorvanex.sevenminutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Runs the workout page in HtmlUnit with a recording stand-in for the app's "Android" object and a
 * timer that the test ticks by hand. HtmlUnit's script engine reads android.os.Build, which loads only
 * inside Robolectric's sandbox, so this test runs there too.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutPageTest {

    /**
     * Each bridge method pushes its name, or name:arg when given a truthy argument, onto calls.
     * setInterval schedules nothing and only keeps the callback in timerTick. clearInterval sets
     * timerTick back to null.
     */
    private static final String ANDROID = "var calls = [];"
            + "var Android = {};"
            + "['workoutStarted', 'workoutPaused', 'workoutResumed', 'workoutEnded', 'workoutCompleted',"
            + " 'changeAudio', 'playAudio', 'pauseAudio', 'stopAudio'].forEach(function (name) {"
            + "  Android[name] = function (arg) { calls.push(arg ? name + ':' + arg : name); };"
            + "});"
            + "var timerTick = null;"
            + "setInterval = function (f) { timerTick = f; return 1; };"
            + "clearInterval = function () { timerTick = null; };";

    private HtmlPage mPage;

    private Object run(String script) {
        // Returns the value of the script's last expression.
        return mPage.executeJavaScript(script).getJavaScriptResult();
    }

    private String calls() {
        // Joins the calls with commas and then empties the list, so no call is counted twice.
        return (String) run("var c = calls.join(); calls = []; c");
    }

    private String text(String id) {
        return mPage.getElementById(id).getTextContent();
    }

    private void click(String id) throws Exception {
        mPage.getElementById(id).click();
    }

    private void tick(int seconds) {
        // Each call to timerTick is one second of page time.
        run("for (var i = 0; i < " + seconds + "; i++) timerTick();");
    }

    @Test
    public void workoutRunsTwelveExercisesWithRestsToTheEnd() throws Exception {
        try (WebClient client = new WebClient()) {
            mPage = client.getPage(new File("src/main/assets/html/index.html").toURI().toURL());
            // Runs after the page has loaded, so it replaces the page's bridge and timer functions
            // before start is clicked.
            run(ANDROID);

            click("start");
            assertEquals("workoutStarted,changeAudio:exercise.wav,playAudio", calls());
            assertEquals("1/12 Jumping jacks", text("exercise"));
            assertEquals("30", text("seconds"));

            // After exercise 1's 30 seconds, the page moves to the first 10-second rest.
            tick(30);
            assertEquals("Rest. Next: Wall sit", text("exercise"));
            assertEquals("10", text("seconds"));
            assertEquals("changeAudio:rest.wav,playAudio", calls());

            click("pause");
            assertEquals("pauseAudio,workoutPaused", calls());
            assertEquals("Resume", text("pause"));
            click("pause");
            assertEquals("playAudio,workoutResumed", calls());

            // One rest, then 11 exercises and 10 rests are left.
            tick(10 + 11 * 30 + 10 * 10 - 1);
            // The ticks above come to 10 + 330 + 100 - 1 = 439, which leaves one second of the
            // last exercise, so the done panel is still hidden.
            assertEquals("12/12 Side plank", text("exercise"));
            assertFalse(mPage.getElementById("done").isDisplayed());
            tick(1);
            // The final tick finishes the workout: done audio, then completed, then ended, in that
            // order.
            assertTrue(calls().endsWith("changeAudio:done.wav,playAudio,workoutCompleted,workoutEnded"));
            assertTrue(text("exercise").startsWith("Done"));
            assertTrue(mPage.getElementById("done").isDisplayed());
            // null shows the page cleared its interval when the workout finished.
            assertEquals(null, run("timerTick"));

            click("start");
            // Empties the list of start's calls so the next check sees only stop's calls.
            calls();
            click("stop");
            assertEquals("stopAudio,workoutEnded", calls());
            assertTrue(mPage.getElementById("start").isDisplayed());
        }
    }
}
