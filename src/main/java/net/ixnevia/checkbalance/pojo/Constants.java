/*
 * Shared constants: intent action and extra keys, preference keys and file name, text separators,
 * log file names, and two parallel icon arrays.
 */
package net.ixnevia.checkbalance.pojo;

import net.ixnevia.checkbalance.R;

public class Constants {
	/**
	 * Fully qualified class name, so it must be updated if that activity is renamed or moved to
	 * another package.
	 */
	public final static String INTENT_DIALOG_ACTIVITY_CLASSNAME = "net.ixnevia.checkbalance.ActivityDialogListCodes";
	public final static String INTENT_ACTION_WIDGET_UPDATE = "net.ixnevia.checkbalance.WIDGET_UPDATE";
	public final static String INTENT_ACTION_WIDGET_TOUCH = "net.ixnevia.checkbalance.WIDGET_TOUCH";
	public final static String INTENT_DATA_NUMBER = "net.ixnevia.checkbalance.Number";
	public final static String INTENT_DATA_NUMBER_ICON = "net.ixnevia.checkbalance.NumberIcon";
	public final static String INTENT_DATA_NUMBER_LABEL = "net.ixnevia.checkbalance.NumberLabel";
	public final static String INTENT_DATA_NUMBER_REFRESH = "net.ixnevia.checkbalance.Refresh";
	public final static String INTENT_ACTION_HISTORY_UPDATE = "net.ixnevia.checkbalance.HISTORY_UPDATE";
	public final static String INTENT_EDIT_ITEM_POSITION = "net.ixnevia.checkbalance.Position";
	
	public static final String SP_KEY_SERVICE_ENABLED = "accessibility_service_enabled";
	
	public final static String NULLVALUE = "NULL";
	/**
	 * The spaces on both sides are part of the separator, so matching text must contain them too.
	 */
	public final static String SEPARATOR = " % ";	
	public final static String SEPARARTOR_LOG_HISTORY_DATE = "###";
	public final static String SEPARARTOR_ENTRY_MULTIPLE_LINES = "%%%";
	
	/**
	 * Parallel to icons_dialog: both hold six entries in the same order, so one index picks the
	 * same category in each.
	 */
	public static final int[] icons = new int[] {R.drawable.dollar, R.drawable.internet, R.drawable.call, R.drawable.time, R.drawable.calendar, R.drawable.other};
	public static final int[] icons_dialog = new int[] {R.drawable.dollar_icon_dialog, R.drawable.internet_icon_dialog, R.drawable.call_icon_dialog, R.drawable.time_icon_dialog, R.drawable.calendar_icon_dialog, R.drawable.other_icon_dialog};
	
	public final static String FIRST_TIME_KEY = "first_time";
	/**
	 * Kept separate from FIRST_TIME_KEY, so this flag is stored independently of the plain
	 * first-time flag.
	 */
	public final static String FIRST_TIME_KEY_VERSION = "first_time_version31";
	
	public final static String SHARED_PREFS_NAME = "net.ixnevia.checkbalanceprefs";
	public final static String FILENAME_LOG = "log.txt";
	public final static String FILENAME_WIDGET = "widgetlog.txt";
}
