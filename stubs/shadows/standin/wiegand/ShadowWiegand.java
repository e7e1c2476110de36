/*
 * Opening and closing always report success, even with no device present, and every write and read
 * goes through the shared WiegandLine state rather than a driver.
 */
package standin.wiegand;

import com.dratalin.wiegand.wiegand;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the natives of com.dratalin.wiegand.wiegand (library {@code wiegand}) under
 * Robolectric, on the line of {@link WiegandLine}.
 */
@Implements(wiegand.class)
public class ShadowWiegand {

    @Implementation
    public static boolean opendevice() {
        WiegandLine.INSTANCE.setOpen(true);
        return true;
    }

    @Implementation
    public static boolean closedevice() {
        WiegandLine.INSTANCE.setOpen(false);
        return true;
    }

    @Implementation
    public static boolean write32(String string) {
        return WiegandLine.INSTANCE.send(32, string);
    }

    @Implementation
    public static boolean write26(String string) {
        return WiegandLine.INSTANCE.send(26, string);
    }

    /** Waits for a reading as the driver does; an interrupt ends the wait with no card. */
    @Implementation
    public static String read26() {
        try {
            if (!WiegandLine.INSTANCE.isOpen()) {
                Thread.sleep(200);
                return "0";
            }
            return WiegandLine.INSTANCE.receive(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "0";
        }
    }
}
