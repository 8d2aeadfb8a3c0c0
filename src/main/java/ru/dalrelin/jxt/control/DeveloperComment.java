/*
 * Returns the HTML text for the about panel: the current date and time in full format for the
 * user's locale, a fixed build number and a comment line.
 */
package ru.dalrelin.jxt.control;

import java.text.DateFormat;
import java.util.Date;

import ru.dalrelin.jxt.JXT;

public class DeveloperComment
{
    public static String getComment()
    {
        DateFormat df = DateFormat.getDateTimeInstance( DateFormat.FULL, DateFormat.FULL, JXT.getUserLocale() );
        return( "<html>Дата: " + df.format( new Date() ) + "<br>" +
                "Build: " + 2477 + "<br>" +
                "Комментарий:<br>" +
                "Test for FTA</html>" );
    }
}
