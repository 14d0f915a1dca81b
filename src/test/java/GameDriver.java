import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the MIDlet nv in MicroEmulator without a window, as the host does, and reaches into the
 * running ShootGame: its keys, its private state and its private methods.
 */
abstract class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static ShootGame game;

    static void start() {
        Headless.main(new String[]{"--resizableDevice", "240", "320", "--appclassloader", "system", "nv"});
        waitFor("the MIDlet shows the game", 30, () -> nv.app != null && Display.getDisplay(nv.app).getCurrent() instanceof ShootGame);
        game = (ShootGame) Display.getDisplay(nv.app).getCurrent();
    }

    /** Starts the game and lets its cutscene run to the title, where a key slides the menu in. */
    static void startAtMenu() {
        start();
        waitFor("the title", 90, () -> i("screenState") == 1);
        key(SELECT);
        waitForMenu();
    }

    static void waitForMenu() {
        waitFor("the title menu", 20, () -> i("screenState") == 1 && i("menuPhase") == 2);
    }

    /** Moves down the title or in-game menu to an option and takes it. */
    static void choose(int option) {
        while (i("selectedOption") != option) {
            key(DOWN);
        }
        key(SELECT);
    }

    /** The MIDlet has ended its game loop and the host has gone back to its launcher. */
    static void waitForTheEnd() {
        waitFor("the MIDlet ends", 5, () -> !game.appRunning && MIDletBridge.getCurrentMIDlet() != nv.app);
    }

    static void waitFor(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what + (game == null ? "" : " in state " + i("screenState")));
            }
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A press that run handles on its next pass, then the release. */
    static void key(int code) {
        game.keyPressed(code);
        waitFor("run takes key " + code, 5, () -> i("pendingKey") == -99);
        sleep(40);
        game.keyReleased(code);
    }

    static void keys(int... codes) {
        for (int code : codes) {
            key(code);
        }
    }

    /** Hides the canvas, which parks the game in the pause state; run then leaves play alone. */
    static void freeze() {
        game.hideNotify();
        sleep(100);
    }

    static void resume() {
        game.keyPressed(-99);
        game.keyReleased(-99);
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static int i(String name) {
        return ((Number) get(game, name)).intValue();
    }

    static int i(String name, int index) {
        return ((Number) Array.get(get(game, name), index)).intValue();
    }

    static boolean b(String name) {
        return (Boolean) get(game, name);
    }

    static boolean b(String name, int index) {
        return Array.getBoolean(get(game, name), index);
    }

    static void set(String name, Object value) {
        set(game, name, value);
    }

    static Object call(Object owner, String name, Object... args) {
        for (Method m : owner.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(owner, args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    static Object call(String name, Object... args) {
        return call(game, name, args);
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
