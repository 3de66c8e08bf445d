package unnamed;

// stores server URLs and feature toggle flags
public final class Config {

 /**
  * Endpoints for score upload and download.
  */
 public static String uploadUrl = "http://scores.example:5014/ScoreUpload.aspx";
 public static String downloadUrl = "http://scores.example:5014/ScoreDownload.aspx";
 public static String serverParam;
 public static String imsiTag = "imsicar";
 public static String channelCode = "LANCHE2";
 public static String dataTag = "netdatacar";

 /**
  * skipIntro makes TitleScreen go straight to the title, skipping the welcome animations.
  */
 public static boolean uploadEnabled = true;
 public static boolean debugEnabled = false;
 public static boolean skipIntro = true;

 /**
  * Start-up and run-time flags: useStartupScreen lets SplashCanvas start the game, firstRun sends
  * startGame straight to the title, useLocalServer routes requests through the operator gateway,
  * useExitScreen sends the exit through LevelScreen.
  */
 public static boolean useStartupScreen = true;
 public static boolean firstRun = true;
 public static boolean useLocalServer = false;
 public static boolean useExitScreen = true;
 public static boolean ignoreNextHide;
 public static boolean networkBusy;

 /**
  * Generated once and kept in record 1 of the imsiTag store.
  */
 public static String playerId;

}
