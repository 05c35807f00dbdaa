package com.net.frame.utils;

import android.util.Xml;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Pulls an XML reply and calls StartDocument, StartTag and EndTag as the parser meets them; after
 * setJSONPull the whole reply is read into jsonObject and only StartDocument is called.
 */
public abstract class XmlPull implements Serializable
{

    private static final long serialVersionUID = -3605839541672420342L;

    /**
     * Not serialized: a deserialized instance has no parser or JSON until Read runs again.
     * mIsJSONPull is kept.
     */
    private transient XmlPullParser mParser;

    protected transient JSONObject jsonObject;

    private boolean mIsJSONPull = false;

    public void setJSONPull()
    {
        mIsJSONPull = true;
    }

    public void Read(InputStream inputStream) throws Exception
    {
        // The whole reply is held in memory. StartTag and EndTag are never called, so the subclass
        // reads jsonObject in StartDocument. Bad JSON throws before StartDocument.
        if (mIsJSONPull)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
            // Decoded as UTF-8 whatever charset the server declares.
            jsonObject = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            StartDocument();
            return;
        }

        // A new parser on each Read, so one instance can read several replies in turn.
        mParser = Xml.newPullParser();
        mParser.setInput(inputStream, "UTF-8");
        int eventType = mParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                // The first event, so StartDocument runs once before any tag.
                case XmlPullParser.START_DOCUMENT:
                    StartDocument();
                    break;
                case XmlPullParser.START_TAG:
                    StartTag();
                    // getText has read on to this element's end: close it here, as the loop
                    // would have.
                    if (mParser.getEventType() == XmlPullParser.END_TAG)
                        EndTag();
                    break;
                case XmlPullParser.END_TAG:
                    EndTag();
                    break;
                default:
                    break;
            }
            eventType = mParser.next();
        }
    }

    public void StartDocument() throws Exception
    {
    }

    public abstract void StartTag() throws Exception;

    /**
     * It cannot throw checked exceptions, unlike StartTag.
     */
    public abstract void EndTag();

    /**
     * Whether the parser stands on a tag of this name.
     */
    public boolean isName(String name)
    {
        // False before Read, in JSON mode, and on text events, where the parser has no name. name
        // must not be null.
        return mParser != null && name.equals(mParser.getName());
    }

    /**
     * The text of the element whose start tag is current; the parser is left on its end tag.
     */
    public String getText() throws Exception
    {
        // Only valid on a start tag. An empty element gives "", and an element holding child tags
        // throws.
        return mParser.nextText();
    }

    public int getAttributeCount()
    {
        return mParser.getAttributeCount();
    }

    public String getAttributeValue(int index)
    {
        return mParser.getAttributeValue(index);
    }

    public int getAttributeValueInt(int index)
    {
        // Throws NumberFormatException for anything but a whole decimal number, e.g. "12.5" or "".
        return Integer.parseInt(getAttributeValue(index));
    }

}
