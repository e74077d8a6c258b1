package com.gb.ap4.types.users;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.types.APControl;
import com.gb.ap4.types.TypesConstant;

import javax.swing.ImageIcon;

public class APUBinary extends APUDataEntryType
{

    private static final int TAGS_SIZE = 128;
    private static final String DEFAULT_NAME_TAG = "Unknown\u0000";
    private static final String DEFAULT_TYPE_TAG = "Unknown\u0000";

    private static ImageIcon xs_imageIcon = null;

    public APUBinary()
    {
    }

    public int getDataEntryType()
    {
        return 932;
    }

    public APControl[] getInputTypes()
    {
        return new APControl[]
        {
            TypesConstant.xs_fake
        };
    }

    public boolean isRequiredResponses(int inp_type)
    {
        return false;
    }

    public String getName()
    {
        return "Binary";
    }

    public ImageIcon getIcon()
    {
        if (xs_imageIcon == null)
        xs_imageIcon = GuiUtil.loadImage("DataTypeBinary.gif");
        return xs_imageIcon;
    }

    public boolean isResponsesMandatory()
    {
        return false;
    }

    // Header holds a name tag and a type tag, 128 bytes each
    public static int getStandardHeaderLength()
    {
        return 128 * 2;
    }

    public static byte[] createFromRawData(byte rawData[])
    {
        byte tagName[] = StrConversionEnv.SCE_CLIENT.getBytes("Unknown\u0000");
        byte typeName[] = StrConversionEnv.SCE_CLIENT.getBytes("Unknown\u0000");
        if (rawData == null)
            rawData = new byte[0];
        byte ret[] = new byte[rawData.length + getStandardHeaderLength()];
        System.arraycopy(tagName, 0, ret, 0, tagName.length);
        System.arraycopy(typeName, 0, ret, 128, typeName.length);
        System.arraycopy(rawData, 0, ret, 256, rawData.length);
        return ret;
    }

    public static byte[] extractRawData(byte value[])
    {
        int sz2skip = 256;
        if (value == null || value.length <= sz2skip)
        {
            return null;
        } else
        {
            byte ret[] = new byte[value.length - sz2skip];
            System.arraycopy(value, sz2skip, ret, 0, value.length - sz2skip);
            return ret;
        }
    }

    public static String getFileName(byte value[])
    {
        int minReqLen = 256;
        if (value == null || value.length <= minReqLen)
        {
            return null;
        } else
        {
            byte name[] = new byte[128];
            System.arraycopy(value, 0, name, 0, 128);
            String ret = StrConversionEnv.SCE_CLIENT.getString(name);
            if (ret == null)
                return ret;
            ret = ret.trim();
            return ret;
        }
    }
}
