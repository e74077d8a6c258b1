/*
 * Loads, pastes, clears and previews JPEG image data held in bitmap properties of survey form
 * objects. Each setter stores bytes in a PropBitmap and then asks the form object's original
 * control to apply bitmap changes, so the property must be updated before that call. Files that
 * are not recognised as JPEG are converted on load, and the file-chooser entry point remembers the
 * last folder and marks the survey content as changed.
 */
package com.gb.ap4.common.util;

import com.gb.ap4.common.APFileFilter;
import com.gb.ap4.gui.surveybuilder.MainFrame;
import com.gb.ap4.gui.surveybuilder.SBConfig;
import com.gb.ap4.gui.surveybuilder.dialogs.MainSurveyFrame;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.ImagePreview;
import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;
import com.gb.ap4.types.properties.PropBitmap;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ImageUtils {

    /**
     * Leaves the property untouched when the clipboard yields no JPEG bytes.
     */
    public static void pasteImage2prop(FormObject fo, JComponent comp, DeviceSet ds, PropBitmap bmp) {
        byte[] imgdata = GuiUtil.getJpegFromClipboard();
        if (imgdata != null) {
            bmp.setImageData(imgdata);
            fo.getOriginalControl().applyBitmapChanges(fo, comp, ds, 113);
        }
    }

    public static void clearImage(FormObject fo, JComponent comp, DeviceSet ds, PropBitmap bmp) {
        // An empty array, not null, marks the image as cleared, and isImagePropertyNotEmpty then
        // reports it as empty.
        bmp.setImageData(new byte[0]);
        fo.getOriginalControl().applyBitmapChanges(fo, comp, ds, 113);
    }

    public static byte[] readImageData2prop(FormObject fo, JComponent comp, DeviceSet ds, PropBitmap bmp, File f) {

        byte[] data = null;
        try {
            FileInputStream fis = new FileInputStream(f);
            // The buffer is sized from available() and filled by a single read call, so the file
            // is taken as one block.
            data = new byte[fis.available()];
            fis.read(data);
            fis.close();
            if (!isJpeg(data, f.getName())) {
                data = GuiUtil.convert2jpeg(data);
            }

            // With a null property or form object the bytes are only returned, so callers can load
            // data without applying it.
            if (bmp != null && fo != null) {
                bmp.setImageData(data);
                fo.getOriginalControl().applyBitmapChanges(fo, comp, ds, bmp.getPropertyType()); 
            }
        } catch (Exception ex) {
            // On failure the message is shown and whatever was read so far, possibly null, is
            // returned.
            JOptionPane.showMessageDialog(null, "Unable to read image file: " + ex, "Error", JOptionPane.ERROR_MESSAGE);
        }
        return data;
    }

    static boolean isJpeg(byte[] data, String filename) {
        // Decides only from the two bytes at offsets 6 and 7; the filename is not consulted, and
        // data shorter than 8 bytes counts as not JPEG.
        return data == null || data.length < 8
                ? false : data[6] == 0x4a && data[7] == 0x46;
    }

    public static boolean isImagePropertyNotEmpty(FormObject fo, int propertyId) {
        PropBitmap bmp = ((PropBitmap) fo.getPropertyStore().getPropertyById(propertyId));
        if (bmp == null) {
            return false;
        }
        byte[] data = bmp.getImageData();
        if (data == null) {
            return false;
        }
        // Data of two bytes or fewer counts as empty, which covers the zero-length array set by
        // clearImage.
        return data.length > 2;
    }

    public static void previewImageProperty(byte[] data) {
        ImagePreview ip = new ImagePreview(data);
        GuiUtil.centerComponent(MainFrame.getInstance(), ip);
        ip.setVisible(true);
    }

    public static void choosePictureForImageLabel(FormObject fo, PropBitmap prop) {
        JFileChooser fc = new JFileChooser(SBConfig.getInstance().getLastLocalPath());
        fc.addChoosableFileFilter(APFileFilter.imageFilter());
        fc.setAcceptAllFileFilterUsed(false);
        fc.setMultiSelectionEnabled(false);
        int returnVal = fc.showOpenDialog(MainFrame.getInstance());

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            SBConfig.getInstance().setLastLocalPath(f.getParent());

            readImageData2prop(fo, (JComponent)fo.getPreviewObject(), fo.getDeviceSet(), prop, f);
            ((MainSurveyFrame)fo.getDeviceSet().getSurvey().getMainSurveyFrame()).setContentChanged(true);
        }
    }

}
