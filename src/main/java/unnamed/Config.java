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

}
