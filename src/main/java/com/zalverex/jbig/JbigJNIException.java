/*
 * Checked exception for the JBIG native decoding package, created with or without a message.
 */
package com.zalverex.jbig;

public class JbigJNIException extends Exception
{

    private static final long serialVersionUID = 1L;

    public JbigJNIException()
    {
    }

    public JbigJNIException(String paramString)
    {
        super(paramString);
    }

}
