package com.huashi.otg.sdk;

import android.content.Context;
import android.os.Handler;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

/**
 * Stands in for the Huashi OTG ID-card reader SDK (com.huashi.otg.sdk, a vendor jar plus .so files
 * that no registry serves). The reader is a folder named by the system property {@code idcard.dir}:
 * it is attached when the folder exists, and a card lies on it when the folder holds
 * {@code card.properties} (UTF-8; keys peopleName, sex, people, addr, idCard, department,
 * strartDate, endDate and birthDay, dates as yyyyMMdd) and the photo file {@code photo} (any image
 * format; it stands for the card's compressed photo data, which {@link #Unpack} writes out as
 * zp.bmp). Return codes as the app reads them: init, Authenticate and ReadCard give 1 on success,
 * Unpack gives 0.
 */
public class HsOtgApi {

    private final Context context;
    private boolean opened;

    public HsOtgApi(Context context) {
        this.context = context;
    }

    public HsOtgApi(Handler handler, Context context) {
        this.context = context;
    }

    private static File readerDir() {
        String dir = System.getProperty("idcard.dir");
        return dir == null ? null : new File(dir);
    }

    public int init() {
        File dir = readerDir();
        opened = dir != null && dir.isDirectory();
        return opened ? 1 : 0;
    }

    public void unInit() {
        opened = false;
    }

    public int Authenticate(int timeout, int interval) {
        if (!opened) return 0;
        File dir = readerDir();
        return dir != null && new File(dir, "card.properties").isFile() && new File(dir, "photo").isFile() ? 1 : 2;
    }

    public int ReadCard(HSIDCardInfo info, int timeout, int interval) {
        if (Authenticate(timeout, interval) != 1) return 2;
        File dir = readerDir();
        Properties card = new Properties();
        try (InputStreamReader reader = new InputStreamReader(
                new FileInputStream(new File(dir, "card.properties")), StandardCharsets.UTF_8)) {
            card.load(reader);
            info.peopleName = card.getProperty("peopleName");
            info.sex = card.getProperty("sex");
            info.people = card.getProperty("people");
            info.addr = card.getProperty("addr");
            info.idCard = card.getProperty("idCard");
            info.department = card.getProperty("department");
            info.strartDate = card.getProperty("strartDate");
            info.endDate = card.getProperty("endDate");
            String birthDay = card.getProperty("birthDay");
            info.birthDay = birthDay == null ? null
                    : new SimpleDateFormat("yyyyMMdd", Locale.ROOT).parse(birthDay);
            info.wltdata = Files.readAllBytes(new File(dir, "photo").toPath());
            return 1;
        } catch (IOException | ParseException e) {
            return 3;
        }
    }

    public int Unpack(String dir, byte[] wlt) {
        if (wlt == null || wlt.length == 0) return -1;
        File out = new File(dir, "zp.bmp");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(wlt);
            return 0;
        } catch (IOException e) {
            return -2;
        }
    }
}
