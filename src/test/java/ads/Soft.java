package ads;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import suite.Phone;

/** Test helper: the commands of the phone's current screen, pressed by label, and static state reset. */
public final class Soft {

    private Soft() {
    }

    /** The labels of the current screen's commands (a List's select command included). */
    public static Vector labels() throws Exception {
        Vector labels = new Vector();
        Vector commands = commands(Phone.current());
        for (int i = 0; i < commands.size(); i++) {
            labels.addElement(((Command) commands.elementAt(i)).getLabel());
        }
        return labels;
    }

    /** Presses the current screen's command with this label. */
    public static void press(String label) throws Exception {
        Displayable screen = Phone.current();
        Vector commands = commands(screen);
        for (int i = 0; i < commands.size(); i++) {
            if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
                Phone.display().commandAction((Command) commands.elementAt(i), screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen + ", only " + labels());
    }

    /** Picks the item with this text in the current List and presses its select command. */
    public static void choose(String item) throws Exception {
        List list = (List) Phone.current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                Field select = List.class.getDeclaredField("selCommand");
                select.setAccessible(true);
                Phone.display().commandAction((Command) select.get(list), list);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Waits until a screen of this type is current. */
    public static Displayable await(Class type) throws Exception {
        return await(type, type);
    }

    /** Waits until a screen of one of these types is current. */
    public static Displayable await(final Class one, final Class other) throws Exception {
        Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                return one.isInstance(Phone.current()) || other.isInstance(Phone.current());
            }
        });
        return Phone.current();
    }

    /** The command listener of a screen. */
    public static Object listener(Displayable screen) throws Exception {
        Field f = Displayable.class.getDeclaredField("listener");
        f.setAccessible(true);
        return f.get(screen);
    }

    /** Sets a field of the object (of the class, when static), whatever its access. */
    public static void set(Class owner, Object object, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(object, value);
    }

    /** Stops an ad view's threads and waits for them to end, so that none outlives its test. */
    public static void stop(Class type, Object view) throws Exception {
        set(type, view, "running", Boolean.FALSE);
        Field[] fields = type.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getType() == Thread.class) {
                fields[i].setAccessible(true);
                Thread thread = (Thread) fields[i].get(view);
                if (thread != null) {
                    thread.join(5000);
                }
            }
        }
    }

    private static Vector commands(Displayable screen) throws Exception {
        Method get = Displayable.class.getDeclaredMethod("getCommands");
        get.setAccessible(true);
        Vector commands = new Vector((Vector) get.invoke(screen));
        if (screen instanceof List) {
            Field select = List.class.getDeclaredField("selCommand");
            select.setAccessible(true);
            commands.addElement(select.get(screen));
        }
        return commands;
    }
}
