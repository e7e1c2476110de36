/*
 * Exercises the app's USB jobs against a folder named by the usb.dir system property. A UsbDevice
 * built through reflection is registered on the shadow UsbManager, so the app sees a mass-storage
 * stick. Each test resets the LogcatHelper, AppDatabase and FacePassManager singletons, fixes the
 * serial number property and sets up a plain FragmentActivity; usb.dir is cleared afterwards. A
 * test starts a job, either directly on a helper or through the data tab menu of SettingActivity.
 * It then polls the main looper until the status dialog's message line shows the expected text,
 * since the jobs post back from IO threads. Files written to the stick, including xls sheets read
 * back with jxl, are checked afterwards.
 */
package com.dratalin

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dratalin.repo.db.AppDatabase
import com.dratalin.settings.activity.SettingActivity
import com.dratalin.verification.VerificationActivity
import jxl.Workbook
import jxl.write.Label
import mcv.facepass.auth.FacePassAuth
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.awt.image.BufferedImage
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * The USB jobs on the stand-in stick (a folder, system property usb.dir): logcat export, the data tab's import
 * and export (xls + photos), file import, the app update from a stick attached to the verification screen.
 */
@RunWith(RobolectricTestRunner::class)
class UsbTest {
    /**
     * Each test gets its own stick and photo folders, deleted after the test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Set in setUp; used as the owner when a job is started directly rather than through
     * SettingActivity.
     */
    private lateinit var activity: FragmentActivity

    /** The face import tests alone get past the licence check. */
    @Implements(FacePassAuth::class)
    class LicensedAuth {
        companion object {
            @JvmStatic
            @Implementation
            fun getAuthStatus(): Boolean = true
        }
    }

    @Before
    fun setUp() {
        // the device's serial number (the exported sheet is named after it)
        ShadowSystemProperties.override("ro.serialno", "DR20261214")
        // the app's singletons outlive the per-test application: start from fresh ones on this test's files
        listOf(LogcatHelper::class.java to "instance", AppDatabase::class.java to "INSTANCE", FacePassManager::class.java to "INSTANCE").forEach { (cls, name) ->
            cls.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // Set up only after the singletons are reset, so anything the activity creates uses fresh
        // instances.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        System.clearProperty("usb.dir")
    }

    /** A USB stick (one mass-storage interface) attached to the UsbManager, its medium the folder [stick]. */
    private fun attachStick(stick: File): UsbDevice {
        // The property is set before the device is registered, so the folder is already in place
        // whenever the app looks for the stick's medium.
        System.setProperty("usb.dir", stick.path)
        // UsbInterface and UsbConfiguration have hidden constructors, reached through
        // ReflectionHelpers. The interface class USB_CLASS_MASS_STORAGE is what marks the device
        // as storage.
        val iface = ReflectionHelpers.callConstructor(
            UsbInterface::class.java,
            ClassParameter.from(Int::class.java, 0), ClassParameter.from(Int::class.java, 0),
            ClassParameter.from(String::class.java, "storage"),
            ClassParameter.from(Int::class.java, UsbConstants.USB_CLASS_MASS_STORAGE),
            ClassParameter.from(Int::class.java, 6), ClassParameter.from(Int::class.java, 80)
        )
        val config = ReflectionHelpers.callConstructor(
            UsbConfiguration::class.java,
            ClassParameter.from(Int::class.java, 1), ClassParameter.from(String::class.java, "config"),
            ClassParameter.from(Int::class.java, 0), ClassParameter.from(Int::class.java, 0)
        )
        // The hidden setters take Parcelable arrays: the interface gets an empty endpoint list and
        // the configuration its one interface, both before the device is built.
        ReflectionHelpers.callInstanceMethod<Any>(
            iface, "setEndpoints", ClassParameter.from(Array<android.os.Parcelable>::class.java, arrayOf<android.os.Parcelable>())
        )
        ReflectionHelpers.callInstanceMethod<Any>(
            config, "setInterfaces", ClassParameter.from(Array<android.os.Parcelable>::class.java, arrayOf(iface))
        )
        val bool = Boolean::class.java
        // UsbDevice.Builder is a hidden nested class, so it is loaded by name and built with the
        // full argument list its constructor takes.
        val builder = ReflectionHelpers.callConstructor(
            Class.forName("android.hardware.usb.UsbDevice\$Builder"),
            ClassParameter.from(String::class.java, "/dev/bus/usb/001/002"),
            ClassParameter.from(Int::class.java, 0x0781), ClassParameter.from(Int::class.java, 0x5567),
            ClassParameter.from(Int::class.java, 0), ClassParameter.from(Int::class.java, 0),
            ClassParameter.from(Int::class.java, 0),
            ClassParameter.from(String::class.java, "SanDisk"), ClassParameter.from(String::class.java, "Cruzer"),
            ClassParameter.from(String::class.java, "1.00"),
            ClassParameter.from(Array<UsbConfiguration>::class.java, arrayOf(config)),
            ClassParameter.from(String::class.java, "4C530001"),
            ClassParameter.from(bool, false), ClassParameter.from(bool, false), ClassParameter.from(bool, false),
            ClassParameter.from(bool, false), ClassParameter.from(bool, false)
        )
        // the system's reader of the serial number (the device keeps one; nothing here asks it)
        val readerClass = Class.forName("android.hardware.usb.IUsbSerialReader")
        // Answers null to every call.
        val reader = Proxy.newProxyInstance(readerClass.classLoader, arrayOf(readerClass)) { _, _, _ -> null }
        val device = ReflectionHelpers.callInstanceMethod<UsbDevice>(
            builder, "build", ClassParameter.from(readerClass, reader)
        )
        val usbManager = App.instance().getSystemService(Context.USB_SERVICE) as UsbManager
        // The true flag registers the device with permission already granted, so no permission
        // dialog stands between the attach and the job.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
        return device
    }

    /** Settings tab 3 as SettingActivity shows it: data type [type] chosen, then [item] of its USB menu. */
    private fun dataTabUsb(type: Int, item: Int): SettingActivity {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val tab = settings.supportFragmentManager.fragments.first { it is DataManagerFragment }.requireView()
        tab.findViewById<AppCompatSpinner>(ViewIds.spinnerDataType).setSelection(type)
        shadowOf(Looper.getMainLooper()).idle()
        tab.findViewById<View>(ViewIds.btImportOrExport).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
        return settings
    }

    /** Runs the main looper until [done] holds (the USB jobs run on IO threads and post to the main thread). */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The message line of the job's status dialog (StatusDialog, layout ab). */
    private fun dialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.ls)?.text?.toString()

    /** Waits until the status dialog shows [message], then checks it. */
    private fun assertDialogShows(message: String) {
        // A timeout falls through to assertEquals, which then reports the message actually shown.
        waitFor { dialogMessage() == message }
        assertEquals(message, dialogMessage())
    }

    @Test
    fun logcatExportCopiesTheLogFolderToTheStick() {
        val stick = tmp.newFolder("stick")
        attachStick(stick)
        val logs = File(LogoConfig.logcatDirectory).apply { mkdirs() }
        File(logs, "2026-12-14.log").writeText("12:00:00 first line\n12:00:01 second line\n")

        LogcatHelper.getInstance().exportLogcatToUsb(activity)

        val copied = File(stick, "logcat/2026-12-14.log")
        // Waiting for equal lengths, not mere existence, keeps the test from reading a half-copied
        // file.
        waitFor { copied.exists() && copied.length() == File(logs, "2026-12-14.log").length() }
        assertEquals("12:00:00 first line\n12:00:01 second line\n", copied.readText())
        // The log folder on the stick must hold exactly the one log file.
        assertEquals(listOf("2026-12-14.log"), File(stick, "logcat").list()!!.toList())
        assertDialogShows(activity.getString(R.string.ok, "logcat"))
    }

    @Test
    fun personnelExportFromTheDataTabWritesTheTableAndThePhotos() {
        val photos = tmp.newFolder("photos")
        // validCycle is the text "null", and the first person's row has an empty cell in that
        // column. The infrared photo is exported under the id with a -1 suffix.
        val ann = PersonnelInfo(
            userId = "1001", userName = "Ann", facePicturePath = File(photos, "1001.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }.path,
            idCard = "110101199001011234", phoneNumber = "13800000001", cardNumber = "A1", validityPeriod = "2026-01-01",
            userType = 0, validCycle = "null"
        ).apply { infraredPhotoPath = File(photos, "1001-ir.jpg").apply { writeBytes(byteArrayOf(4, 5)) }.path }
        val bob = PersonnelInfo(
            userId = "1002", userName = "Bob", facePicturePath = File(photos, "1002.jpg").apply { writeBytes(byteArrayOf(6, 7, 8, 9)) }.path,
            userType = 1
        ).apply { confidenceLevel = 80f }
        // Inserts run on a worker thread because Room refuses the main thread; get waits for them.
        val worker = Executors.newSingleThreadExecutor()
        worker.submit {
            AppDatabase.getInstance(App.instance()).personnelInfoDao().run { insert(ann); insert(bob) }
        }.get()
        val stick = tmp.newFolder("stick")
        attachStick(stick)

        val settings = dataTabUsb(0, R.id.menu_export_personnel)

        assertDialogShows(settings.getString(R.string.n0, "Personnel", "Personnel"))
        val book = Workbook.getWorkbook(File(stick, "Personnel/Personnel.xls"))
        val sheet = book.getSheet(0)
        // The sheet takes its name from the ro.serialno value set in setUp.
        assertEquals("DR20261214", sheet.name)
        val rows = (0 until sheet.rows).map { r -> sheet.getRow(r).map { it.contents } }
        book.close()
        assertEquals(settings.resources.getStringArray(R.array.usb_columns_personnel).toList(), rows[0])
        val table = worker.submit<List<PersonnelInfo>> { AppDatabase.getInstance(App.instance()).personnelInfoDao().getAllData() }.get()
        // The data rows follow getAllData's order, one row per person, with the id in the first
        // column.
        assertEquals(table.map { it.userId }, rows.drop(1).map { it[0] })
        assertEquals(listOf("1001", "Ann", "2026-01-01", "110101199001011234", "13800000001", "A1", "", "0", ""), rows[1])
        // Empty cells mark the fields the second person lacks; the confidence of 80f is written as
        // "80.0".
        assertEquals(listOf("1002", "Bob", "", "", "", "", "", "1", "80.0"), rows[2])
        assertArrayEquals(byteArrayOf(1, 2, 3), File(stick, "Personnel/PIC/1001.jpg").readBytes())
        assertArrayEquals(byteArrayOf(4, 5), File(stick, "Personnel/PIC/1001-1.jpg").readBytes())
        assertArrayEquals(byteArrayOf(6, 7, 8, 9), File(stick, "Personnel/PIC/1002.jpg").readBytes())
        // Three pictures in all: two face photos and one infrared photo.
        assertEquals(3, File(stick, "Personnel/PIC").list()!!.size)
        worker.shutdown()
    }

    @Test
    fun passRecordExportWithPicturesFromTheDataTab() {
        // The photo's file name reappears as the last column of the record row and as the copied
        // file's name.
        val photo = tmp.newFile("1765700000000_P1.jpg").apply { writeBytes(byteArrayOf(7, 7, 7)) }
        val db = AppDatabase.getInstance(App.instance())
        Executors.newSingleThreadExecutor().submit {
            db.personnelInfoDao().insert(PersonnelInfo("P1", "Alice"))
            db.verificationRecordDao.insert(VerificationInfo("P1", "2026-12-01 08:00:00", photo.path, confidence = 91f))
        }.get()
        val stick = tmp.newFolder("stick")
        attachStick(stick)

        val settings = dataTabUsb(1, R.id.export_records_and_pictures)

        assertDialogShows(settings.getString(R.string.n0, "Pass records", "Pass records"))
        val book = Workbook.getWorkbook(File(stick, "Pass records/Pass records.xls"))
        val rows = book.getSheet(0).let { sheet -> (0 until sheet.rows).map { r -> sheet.getRow(r).map { it.contents } } }
        book.close()
        assertEquals(settings.resources.getStringArray(R.array.usb_columns_records).toList(), rows[0])
        assertEquals(listOf("P1", "Alice", "2026-12-01 08:00:00"), rows[1].take(3))
        // Column index 3 of the record row is not checked; the last two cells hold the confidence,
        // 91f written as "91.0", and the photo name.
        assertEquals(listOf("91.0", photo.name), rows[1].drop(4))
        assertArrayEquals(byteArrayOf(7, 7, 7), File(stick, "Pass records/PIC/${photo.name}").readBytes())
    }

    @Test
    fun anUpdateOnAStickAttachedToTheVerificationScreenIsCopiedAndInstalled() {
        // Set up first so it is running when the attach broadcast goes out.
        Robolectric.buildActivity(VerificationActivity::class.java).setup()
        val stick = tmp.newFolder("stick")
        // The update file takes the name the app expects for the current algorithm type.
        val apk = File(stick, DatabaseConfig.getUDiskUpdateFileName(AlgorithmSettings.getAlgorithmType()))
        // A patterned 300,000-byte payload, so the final byte comparison catches any truncation or
        // reordering in the copy.
        apk.writeBytes(ByteArray(300_000) { (it % 251).toByte() })
        val device = attachStick(stick)

        // what the system sends when the stick goes in
        App.instance().sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device))

        val app = shadowOf(App.instance())
        // peek leaves the intent in place; nextStartedActivity then takes it.
        waitFor { app.peekNextStartedActivity() != null }
        val install = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent must point at a copy whose bytes match the file on the stick.
        assertArrayEquals(apk.readBytes(), File(install.data!!.path!!).readBytes())
    }

    @Test
    fun exportWithoutAStickSaysSoThenGoesOnWhenOneIsAttached() {
        // Runs with no stick attached, so the first message must be R.string.fj.
        val settings = dataTabUsb(3, R.id.menu_export_records_only)

        assertDialogShows(settings.getString(R.string.fj))
        val stick = tmp.newFolder("stick")
        val device = attachStick(stick)
        // Once the stick is attached and announced, the waiting export carries on without another
        // menu click.
        App.instance().sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
        assertDialogShows(settings.getString(R.string.n0, "QR code records", "QR code records"))
        // The PIC folder is created even though no QR code records were seeded.
        assertTrue(File(stick, "QR code records/PIC").isDirectory)
    }

    @Test
    fun logoPictureImportedFromTheDeviceTabShowsOnTheHomeScreen() {
        val stick = tmp.newFolder("stick")
        // A 120 by 30 picture; the home screen later shows it at that width.
        ImageIO.write(BufferedImage(120, 30, BufferedImage.TYPE_INT_RGB), "png", File(stick, "LOGO.PNG"))
        attachStick(stick)
        val tab = DeviceSettingFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        // the view model builds the rows off the main thread
        while (tab.mAdapter.items.isEmpty()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        val list = tab.requireView().findViewById<RecyclerView>(ViewIds.rvList).apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        // Looks up a row by its DiscernItem id at call time, so it sees the current item order.
        val row = { id: Int -> list.findViewHolderForAdapterPosition(tab.mAdapter.items.indexOfFirst { (it as DiscernItem).id == id })!!.itemView }

        // home logo: picture, then its row's USB import
        row(20).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Picks the third entry by position, not by id, so it depends on the menu's order.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(2))
        shadowOf(Looper.getMainLooper()).idle()
        // Laid out again because choosing the entry changes the rows, and row 21 must be bound
        // before it can be clicked.
        list.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        row(21).performClick()

        assertDialogShows(activity.getString(R.string.of))
        // The imported file must be a byte-for-byte copy of the stick's picture.
        assertArrayEquals(File(stick, "LOGO.PNG").readBytes(), File(DatabaseConfig.getHomeCustomLogoFileName()).readBytes())
        val home = FaceVerificationFragment()
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, home).commitNow()
        val logo = home.requireView().findViewById<ImageView>(ViewIds.ivLogo)
        // A width of 120 shows the home screen loaded the imported picture rather than some other
        // image.
        assertEquals(120, (logo.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun logoImportRefusesATooLargeImage() {
        val stick = tmp.newFolder("stick")
        // Only the width differs from the accepted logo: 400 instead of 120.
        ImageIO.write(BufferedImage(400, 30, BufferedImage.TYPE_INT_RGB), "png", File(stick, "logo.png"))
        attachStick(stick)
        val saved = File(LogoConfig.logoDirectory, "logo.png")

        // The empty lambda is the callback; the arguments are the name, the file on the stick and
        // the path to save to.
        ImportFileHelper(activity) {}.importFileFromUsb("Logo", "logo.png", saved.path)

        assertDialogShows(activity.getString(R.string.om))
        assertFalse(saved.exists())
    }

    @Test
    fun personnelExportRefusesAnExistingFolder() {
        val stick = tmp.newFolder("stick")
        // The export folder already exists, so the export must refuse and leave the folder empty.
        File(stick, "personnel").mkdir()
        attachStick(stick)

        FaceDataExporter().exportFaceToUDisk(activity, ExportDataHelper.ExportInfo("personnel", "personnel.xls", "PIC", arrayOf("ID"), "personnel"))

        assertDialogShows(activity.getString(R.string.no, "personnel"))
        assertTrue(File(stick, "personnel").list()!!.isEmpty())
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun faceImportFromTheDataTabAddsBothPersonsOfTheStick() {
        // The face engine must be running before the import adds faces.
        startPersonnelService()
        val stick = tmp.newFolder("stick")
        writeImport(stick, listOf("1001" to "Ann", "1002" to "Bob"))
        // The two drawn faces differ (dark versus light) so the engine can tell the two persons
        // apart.
        face(File(stick, "RL-IN/PIC/1001.jpg"), dark = false)
        face(File(stick, "RL-IN/PIC/1002.jpg"), dark = true)
        attachStick(stick)

        val screen = dataTabUsb(0, R.id.menu_import_personnel)

        // The test expects the arguments 2 and 2, with "0" as the failure part, for two rows that
        // both import.
        assertDialogShows(screen.getString(R.string.ep, 2, 2, "0"))
        val dao = AppDatabase.getInstance(App.instance()).personnelInfoDao()
        val stored = Executors.newSingleThreadExecutor().submit<List<PersonnelInfo?>> {
            listOf(dao.getPersonnelInfoById("1001"), dao.getPersonnelInfoById("1002"))
        }.get()
        // Both ids must now be in the table with the names from the sheet.
        assertEquals(listOf("Ann", "Bob"), stored.map { it?.userName })
        assertTrue(stored.all { File(it!!.facePicturePath).isFile })
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun faceImportCountsARowWithoutPhotoAsFailed() {
        startPersonnelService()
        val stick = tmp.newFolder("stick")
        // Three rows but only two photos. The expected arguments are 3 and 2, then the failure
        // count followed by the failed id in brackets, "1[1003]".
        writeImport(stick, listOf("1001" to "Ann", "1002" to "Bob", "1003" to "Cy"))
        face(File(stick, "RL-IN/PIC/1001.jpg"), dark = false)
        face(File(stick, "RL-IN/PIC/1002.jpg"), dark = true)
        attachStick(stick)
        // A plain BaseActivity is enough as the importer's owner when the job is started directly.
        val screen = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

        UsbFaceImporter(screen).importFaceFromUsb()

        assertDialogShows(screen.getString(R.string.ep, 3, 2, "1[1003]"))
    }

    @Test
    @Config(shadows = [LicensedAuth::class])
    fun faceImportWithNoPhotoInThePicFolderStillFinishes() {
        startPersonnelService()
        val stick = tmp.newFolder("stick")
        writeImport(stick, listOf("1001" to "Ann"))
        // The PIC folder exists but is empty, so the one row fails: 1, 0 and "1[1001]".
        File(stick, "RL-IN/PIC").mkdirs()
        attachStick(stick)
        val screen = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

        UsbFaceImporter(screen).importFaceFromUsb()

        assertDialogShows(screen.getString(R.string.ep, 1, 0, "1[1001]"))
    }

    @Test
    fun faceImportWithoutImportFolderSaysSo() {
        val stick = tmp.newFolder("stick")
        attachStick(stick)
        val screen = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

        UsbFaceImporter(screen).importFaceFromUsb()

        // Without an RL-IN folder on the stick, the expected message names that folder.
        assertDialogShows(screen.getString(R.string.ju, "RL-IN"))
    }

    /** RL-IN/RL-IN.xls: a title row, then one row per person (id, name; the other columns left empty). */
    private fun writeImport(stick: File, persons: List<Pair<String, String>>) {
        // The workbook is created inside a new RL-IN folder. Row 0 holds nine titles and persons
        // start at row 1, with Label taking column, row and text in that order.
        val book = Workbook.createWorkbook(File(stick, "RL-IN").apply { mkdirs() }.resolve("RL-IN.xls"))
        val sheet = book.createSheet("RL-IN", 0)
        listOf("ID", "Name", "Validity", "ID card", "Phone", "Card", "Cycle", "Type", "Confidence")
            .forEachIndexed { c, title -> sheet.addCell(Label(c, 0, title)) }
        persons.forEachIndexed { r, (id, name) ->
            sheet.addCell(Label(0, r + 1, id))
            sheet.addCell(Label(1, r + 1, name))
        }
        book.write()
        book.close()
    }

    /** A drawn face (an oval with eyes, nose and mouth; [dark] gives another person) as a JPEG photo. */
    private fun face(file: File, dark: Boolean) {
        // Fills a 200 by 200 grey image pixel by pixel. dx and dy scale the offsets from the
        // centre (100, 100) by 50 and 65, so the face is an oval 100 wide and 130 tall. For
        // example, (150, 100) gives dx 1 and dy 0, a sum of exactly 1, which still counts as face.
        val image = BufferedImage(200, 200, BufferedImage.TYPE_BYTE_GRAY)
        for (y in 0 until 200) for (x in 0 until 200) {
            val dx = (x - 100) / 50.0
            val dy = (y - 100) / 65.0
            // The first matching branch wins. Background comes first, then the dark face's hair
            // and brows, then eyes, nose and mouth; skin is the fallback.
            val grey = when {
                dx * dx + dy * dy > 1 -> if (dark) 70 else 120
                dark && y < 70 -> 30
                dark && y in 80..95 && (x in 65..92 || x in 108..135) -> 20
                (x - 80) * (x - 80) + (y - 85) * (y - 85) < 49 || (x - 120) * (x - 120) + (y - 85) * (y - 85) < 49 -> 40
                x in 98..102 && y in 95..120 -> 140
                x in 82..118 && y in 130..138 -> if (dark) 45 else 60
                else -> if (dark) 200 - (x - 45) / 3 else 180 - (y - 35) / 4
            }
            image.raster.setSample(x, y, 0, grey)
        }
        // ImageIO.write does not create folders, so the PIC folder is made first.
        file.parentFile!!.mkdirs()
        ImageIO.write(image, "jpg", file)
    }
}
