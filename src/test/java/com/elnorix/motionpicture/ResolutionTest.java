/*
 * Drives the save flow after the editor. A photo of a given size is opened, one arrow stroke is
 * drawn and saved, and the intent this starts builds the resolution screen. Tests read the shown
 * duration and size, move the seek bars and check what the project stores. They run the export and
 * inspect the MP4 with jcodec's demuxer for codec, frame size and frame count. Others recreate the
 * activity mid-export or make the images folder a plain file. One test shifts the default time
 * zone; tearDown restores it after each test.
 */
package com.elnorix.motionpicture;

import static com.elnorix.motionpicture.EditorSupport.idle;
import static com.elnorix.motionpicture.EditorSupport.open;
import static com.elnorix.motionpicture.EditorSupport.photo;
import static com.elnorix.motionpicture.EditorSupport.slide;
import static com.elnorix.motionpicture.EditorSupport.stored;
import static com.elnorix.motionpicture.EditorSupport.stroke;
import static com.elnorix.motionpicture.EditorSupport.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ResolutionTest {

    /**
     * Captured once at class load, so tearDown restores the zone the JVM started with.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void tearDown() {
        Glide.tearDown();
        // Keeps the shifted zone from one test out of later tests.
        TimeZone.setDefault(ZONE);
    }

    /** The editor's save with a motion point: the intent that opens the resolution screen. */
    private static Intent saveFromEditor(int width, int height) throws Exception {
        Edit_Motion_Activity editor = open(photo(width, height));
        // The arrow drag from (100,100) to (150,110) gives the project one motion point before
        // save is clicked.
        tool(editor, R.id.toolArrow);
        stroke(editor, 100, 100, 150, 110);
        editor.findViewById(R.id.btsave).performClick();
        // The editor's started intent is passed unchanged to build the resolution activity.
        return shadowOf(editor).getNextStartedActivity();
    }

    private static String text(Set_Resolution_file_Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void durationAndResolutionAreShownAndStored() throws Exception {
        // A 721x481 photo first shows 6 seconds and 840x560, the 3:2 ratio at a long side of 840.
        Intent intent = saveFromEditor(721, 481);
        Set_Resolution_file_Activity activity = Robolectric.buildActivity(Set_Resolution_file_Activity.class, intent).setup().get();
        assertEquals("6 seconds", text(activity, R.id.two1));
        assertEquals("840x560", text(activity, R.id.one1));
        // From the assertions, progress 2000 on the tempo bar stores 8000 ms, and 360 on the
        // resolution bar gives a long side of 960, shown as 960x640.
        slide(activity, R.id.seekTempoSave, 2000);
        slide(activity, R.id.seekResolucaoSave, 360);
        assertEquals("960x640", text(activity, R.id.one1));
        assertEquals(8000, stored().getDuration());
        assertEquals(960, stored().getResolution());

        // Reopened above 840, the ideal size sets the photo's long side made even.
        activity = Robolectric.buildActivity(Set_Resolution_file_Activity.class, intent).setup().get();
        assertEquals("960x640", text(activity, R.id.one1));
        activity.findViewById(R.id.txTamanhoIdeal).performClick();
        // 721x481 rounded up to even sides gives 722x482.
        assertEquals("722x482", text(activity, R.id.one1));
    }

    @Test
    public void saveWritesAnH264VideoAndOpensTheSharingScreen() throws Exception {
        Set_Resolution_file_Activity activity = Robolectric.buildActivity(Set_Resolution_file_Activity.class, saveFromEditor(300, 200)).setup().get();
        slide(activity, R.id.seekTempoSave, 8000);
        slide(activity, R.id.seekResolucaoSave, 0);
        // A zone where it is now 3 pm, which a 12-hour clock would name as 3 am.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(27 - LocalTime.now(ZoneOffset.UTC).getHour(), 24) - 12)));
        activity.findViewById(R.id.btSalvar).performClick();
        // Gives the export time to finish and start the next screen before the started intent is
        // read.
        idle(100);

        Intent sharing = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), sharing.getComponent().getClassName());
        File video = new File(sharing.getStringExtra("path"));
        assertEquals(activity.getString(R.string.images_folder), video.getParentFile().getName());
        // The name is the project name, eight date digits, an underscore and HHmm. The hour
        // pattern accepts 15 or 16 in case the hour rolls over between setting the zone and
        // saving.
        assertTrue(video.getName().matches(stored().getName() + "\\d{8}_1[56]\\d{2}\\.mp4"));
        DemuxerTrackMeta meta = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video)).getVideoTrack().getMeta();
        assertEquals(Codec.H264, meta.getCodec());
        // A 300x200 photo at resolution progress 0 exports at 600x400, a long side of 600 with the
        // 3:2 ratio kept.
        assertEquals(600, meta.getVideoCodecMeta().getSize().getWidth());
        assertEquals(400, meta.getVideoCodecMeta().getSize().getHeight());
        assertEquals(2000 / 40, meta.getTotalFrames());
    }

    @Test
    public void anExportRunningThroughARotationEndsOnTheNewScreen() throws Exception {
        ActivityController<Set_Resolution_file_Activity> controller = Robolectric.buildActivity(Set_Resolution_file_Activity.class, saveFromEditor(300, 200)).setup();
        controller.get().findViewById(R.id.btSalvar).performClick();
        // recreate destroys the activity and builds a new instance while the first one's export is
        // still pending; the result must reach the new instance.
        Set_Resolution_file_Activity rotated = controller.recreate().get();
        idle(100);
        assertEquals(SharingActivity.class.getName(), shadowOf(rotated).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rotated.isFinishing());
        // The finished export leaves the recreated activity's exporter field null.
        assertNull(rotated.exporter);
    }

    @Test
    public void anUnwritableFolderReportsTheErrorAndLetsTheExporterGo() throws Exception {
        Set_Resolution_file_Activity activity = Robolectric.buildActivity(Set_Resolution_file_Activity.class, saveFromEditor(300, 200)).setup().get();
        // A plain file placed where the images folder belongs under external storage, so no folder
        // can be created there.
        File notAFolder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.images_folder));
        assertTrue(notAFolder.createNewFile());
        activity.findViewById(R.id.btSalvar).performClick();
        idle(100);
        // Exactly one toast with the failure text, and no next screen is started.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.export_fail), ShadowToast.getTextOfLatestToast());
        assertNull(activity.exporter);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
