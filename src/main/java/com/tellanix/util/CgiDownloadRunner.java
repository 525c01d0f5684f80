/*
 * Drives an install sequence through CGI calls and reports each step in a progress dialog.
 * wget.cgi runs with the caller's parameters, then md5sum.cgi, then an optional post-work CGI
 * path. Any reply containing "error" or any exception ends the sequence early. setCgi, setForm and
 * setParams must be called before run.
 */
package com.tellanix.util;

import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.ProgressDialogForm;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CgiDownloadRunner implements Runnable
{
    private static final Log log = LogFactory.getLog(CgiDownloadRunner.class);

    /**
     * Passed as pairs to invoke; paramVals needs at least four entries because index 3 is shown in
     * the first progress line.
     */
    private String[] paramNames;

    private String[] paramVals;

    private CgiClient cgi;

    private ProgressDialogForm form;

    /**
     * When true, the post-work reply is shown in an alert.
     */
    private boolean showWorkResponse = false;

    private String postWork;

    /**
     * Replaces the dialog text at the end; completionAppendedMessage is appended after it, and
     * either may be null to skip it.
     */
    private String completionMessage;

    private String completionAppendedMessage;

    public CgiDownloadRunner(String completionMessage,
            String completionAppendedMessage)
    {
        this.completionMessage = completionMessage;
        this.completionAppendedMessage = completionAppendedMessage;
    }

    public void setCgi(CgiClient cgi)
    {
        this.cgi = cgi;
    }

    public void setShowWorkResponse(boolean val)
    {
        this.showWorkResponse = val;
    }

    public void setForm(ProgressDialogForm form)
    {
        this.form = form;
    }

    public void setParams(String[] paramNames, String[] paramVals)
    {
        this.paramNames = paramNames;
        this.paramVals = paramVals;
    }

    public void setPostWork(String postWork)
    {
        this.postWork = postWork;
    }

    public void run()
    {
        try
        {
            form.appendText(Messages.getString("CgiDownloadRunner.0")
                    + paramVals[3] + ": "); //$NON-NLS-1$ //$NON-NLS-2$
            String body = cgi.invoke("/cgi-bin/wget.cgi", paramNames, paramVals); //$NON-NLS-1$
            log.debug("cgi invoke wget returns: " + body);
            // Any case-sensitive occurrence of "error" in the reply counts as failure.
            if (body.contains("error")) //$NON-NLS-1$
            {
                form.appendText(body);
                form.setErrorText(Messages.getString("CgiDownloadRunner.1")); //$NON-NLS-1$
                return;
            }
            form.appendText(Messages.getString("CgiDownloadRunner.2")); //$NON-NLS-1$
        }
        catch (Exception e)
        {
            // An exception here only appends a message; no error text is set and the button label
            // is left unchanged.
            e.printStackTrace();
            form.appendText(Messages.getString("CgiDownloadRunner.6")); //$NON-NLS-1$
            return;
        }

        try
        {
            // An interrupt skips the checksum and post-work steps but still reaches the completion
            // messages below.
            if (!Thread.currentThread().isInterrupted())
            {
                form.appendText(Messages.getString("CgiDownloadRunner.7")); //$NON-NLS-1$ 

                String body = cgi.invoke("/cgi-bin/md5sum.cgi", null, null); //$NON-NLS-1$
                log.debug("cgi invoke md5sum returns " + body); //$NON-NLS-1$
                form.appendText(body + "\n"); //$NON-NLS-1$

                if (body.contains("error")) //$NON-NLS-1$
                {
                    form.setErrorText(Messages.getString("CgiDownloadRunner.11")); //$NON-NLS-1$
                    return;
                }
            }

        }
        catch (Exception e)
        {
            form.appendText(e.getMessage());
            form.setErrorText(Messages.getString("CgiDownloadRunner.12")); //$NON-NLS-1$
            e.printStackTrace();
            return;
        }

        // postWork is a CGI path handed to invoke, with no parameters.
        if (!Thread.currentThread().isInterrupted() && postWork != null)
        {
            try
            {
                String body = cgi.invoke(postWork, null, null);
                log.debug("cgi invoke " + postWork + "  returns " + body); //$NON-NLS-1$ //$NON-NLS-2$

                // The alert comes before the error check, so an error reply is also shown.
                if (showWorkResponse)
                    AlertDialog.showAlertDialog(postWork
                            + Messages.getString("CgiDownloadRunner.14") //$NON-NLS-1$
                            + body);

                if (body.contains("error")) //$NON-NLS-1$
                {
                    form.setErrorText(body);
                    return;
                }

            }
            catch (Exception e)
            {
                // Unlike the earlier steps, a post-work exception sets no error text.
                form.appendText(e.getMessage());
                e.printStackTrace();
                return;
            }
        }

        if (completionMessage != null)
            form.setText(completionMessage);

        if (completionAppendedMessage != null)
            form.appendText(completionAppendedMessage);

        // Reached only when no step returned early, which also covers the interrupted case.
        form.setButtonLabel(Messages.getString("CgiDownloadRunner.16")); //$NON-NLS-1$
    }
}
