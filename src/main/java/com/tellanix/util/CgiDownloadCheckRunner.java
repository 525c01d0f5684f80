/*
 * Polls a download-status CGI once a second and turns an "ok: <bytes>" reply into a percentage of
 * the expected file size for the progress dialog. setCgi, setForm and setFileSize must be called
 * before run. Polling stops at 100 percent, on setStop(true), on the tenth error reply or on any
 * exception, and the exception path writes the message to the form.
 */
package com.tellanix.util;

import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.ProgressDialogForm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CgiDownloadCheckRunner implements Runnable
{
    private CgiClient cgi;

    /**
     * Zero means not set; run then shows an alert and polls nothing, which also avoids dividing by
     * zero.
     */
    private long fileSize = 0;

    ProgressDialogForm form;

    public void setCgi(CgiClient cgi)
    {
        this.cgi = cgi;
    }

    public void setForm(ProgressDialogForm form)
    {
        this.form = form;
    }

    /**
     * Checked before each poll; set from outside through setStop or inside the loop.
     */
    private boolean stop = false;

    public void setStop(boolean val)
    {
        stop = val;
    }

    public void run()
    {
        if (fileSize == 0)
        {
            AlertDialog.showAlertDialog(getClass()
                    + Messages.getString("CgiDownloadCheckRunner.0")); //$NON-NLS-1$
            return;
        }

        // Greedy groups split at the last colon: "ok: 512" gives "ok" and " 512".
        Pattern pattern = Pattern.compile("(.*):(.*)"); //$NON-NLS-1$

        int failCount = 0;
        while (!stop)
        {
            // The interrupt flag stays set, so the following sleep throws InterruptedException and
            // the catch ends polling with an error text.
            if (Thread.currentThread().isInterrupted())
            {
                stop = true;
            }

            try
            {
                Thread.sleep(1000);
                String body = cgi.invoke("/cgi-bin/dnldstat.cgi", null, null); //$NON-NLS-1$
                body = body.trim();

                // Error replies are counted across the whole run, and successful polls never reset
                // the count. Replies before the tenth skip straight to the next poll.
                if (body.contains("error: errno-")) { //$NON-NLS-1$
                    failCount++;

                    // give up only after repeated errors
                    if (failCount == 10)
                    {
                        stop = true;

                        // On the tenth error the body is swapped for a localized text chosen by
                        // errno code, then falls through to parsing and to the error-text check
                        // below; stop is already set, so this is the last poll.
                        if (body.contains("errno-1")) //$NON-NLS-1$
                            body = Messages.getString("CgiDownloadCheckRunner.1"); //$NON-NLS-1$
                        if (body.contains("errno-2")) //$NON-NLS-1$
                            body = Messages.getString("CgiDownloadCheckRunner.2"); //$NON-NLS-1$
                        if (body.contains("errno-3")) //$NON-NLS-1$
                            body = Messages.getString("CgiDownloadCheckRunner.9"); //$NON-NLS-1$
                        if (body.contains("errno-4")) //$NON-NLS-1$
                            body = Messages.getString("CgiDownloadCheckRunner.11"); //$NON-NLS-1$
                        if (body.contains("errno-5")) //$NON-NLS-1$
                            body = Messages.getString("CgiDownloadCheckRunner.13"); //$NON-NLS-1$
                        if (body.contains("errno-6")) //$NON-NLS-1$
                            body = Messages.getString("CgiDownloadCheckRunner.15"); //$NON-NLS-1$
                        if (body.contains("errno-7")) //$NON-NLS-1$
                            body = Messages.getString("CgiDownloadCheckRunner.17"); //$NON-NLS-1$
                        if (body.contains("errno-8")) //$NON-NLS-1$
                            body = Messages.getString("CgiDownloadCheckRunner.19"); //$NON-NLS-1$
                        if (body.contains("errno-9")) //$NON-NLS-1$
                            body = Messages.getString("CgiDownloadCheckRunner.21"); //$NON-NLS-1$
                    }
                    else
                        continue;
                }

                long bytes = 0;
                double percentage = 0;
                Matcher matcher = pattern.matcher(body);
                if (matcher.matches())
                {
                    if (matcher.group(1).equals("ok")) //$NON-NLS-1$
                    {
                        String num = matcher.group(2);
                        num = num.trim();
                        // Values beyond int range throw NumberFormatException, which the catch
                        // turns into an error text and ends polling.
                        bytes = Integer.parseInt(num);
                    }
                    if (bytes > 0)
                        percentage = (100 * bytes) / fileSize;
                }

                // A zero result is not pushed to the form, so the bar stays where it was.
                if (percentage > 0)
                {
                    form.setProgress(percentage);
                    if (percentage == 100)
                        stop = true;
                }
                int percentageInt = (int) percentage;

                // A body containing the localized marker text is shown in the dialog as an error.
                if (body.contains(Messages.getString("CgiDownloadCheckRunner.23"))) //$NON-NLS-1$
                {
                    form.setErrorText(body);
                }

            }
            catch (Exception e)
            {
                // Any failure, including the interrupt case, shows the message and leaves the
                // loop.
                e.printStackTrace();
                form
                        .setErrorText(Messages.getString("CgiDownloadCheckRunner.24") + e.getMessage()); //$NON-NLS-1$
                break;
            }
        }
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;

    }
}
