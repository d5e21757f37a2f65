/**
 * Singleton search screen asking for a country. Building it shows loading and requests countries
 * and languages from the connection; a chosen value becomes the country code, the language is set
 * to English and the mobile number screen opens.
 */
public class LocationScreen extends SearchScreen {
   private static LocationScreen instance;

   private LocationScreen() {
      super("Where do you live?", 7, 1);
      this.keysEnabled = false;
      this.searchField.clear();
      this.setLoading(true);
      Twogo.connection.requestCountries();
      Twogo.connection.requestLanguages();
   }

   public static LocationScreen getInstance() {
      if (instance == null) {
         instance = new LocationScreen();
      }

      return instance;
   }

   /**
    * Does not navigate back; it only writes a debug log entry.
    */
   public void goBack() {
      DebugLog.write("http://jira.int.chatapp.example/browse/GJC-443");
   }

   protected void onSearch(String location) {
      Settings.setCountryCode(location);
      Settings.setLanguage("en");
      MobileNumberScreen.getInstance().show();
   }
}
