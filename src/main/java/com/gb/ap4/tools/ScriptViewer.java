package com.gb.ap4.tools;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.io.File;
import java.io.FileInputStream;

/**
 * Prints each device's layout label and the xml of its embedded wizard from a binary script file.
 */
public class ScriptViewer {


    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: ScriptViewer <filename>");
            return;
        }

        // Load the file
        File file = new File(args[0]);
        try {

            FileInputStream fis = new FileInputStream(file);
            // available() is taken as the file size and one read is assumed to fill the buffer.
            byte[] data = new byte[fis.available()];
            fis.read(data);
            fis.close();

            // Parse the root element.
            BxmlElement rootEl = BxmlElement.parseBinary(data, 0, data.length);

            // Get the device set
            BxmlElement deviceSet = rootEl.getElement(93, 0);

            // Display all the devices
            for (int i = 0; i < deviceSet.getElementsCount(94); i++) {
                // Tag ids are dictionary numbers; a missing device set or layout element ends the
                // run with a stack trace; a device without wizard data prints only its label.
                BxmlElement device = deviceSet.getElement(94, i);

                // Print the layout label
                BxmlElement layout = device.getElement(95, 0);
                System.out.println(" *** " + layout.getElementDataAsString(96, 0, StrConversionEnv.SCE_CLIENT) + " ***");

                // Get the wizard's xml
                byte[] wizardData = device.getElementData(108, 0);
                if (wizardData == null) continue;
                // The wizard is stored as nested binary data inside the device and is parsed
                // separately.
                BxmlElement wizard = BxmlElement.parseBinary(wizardData, 0, wizardData.length);
                System.out.println(wizard.getXml());
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
