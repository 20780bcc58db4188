package unnamed;

/**
 * Option table key; equality and hashing use the name only.
 */
public final class OptionKey {
   private String name;
   private int hash;
   private final GameModel owner;
   
   public OptionKey(GameModel model, String name) {
     this.owner = model;
      this.name = name;
      this.hash = this.name.hashCode();
   }
   
   public int hashCode() {
      return this.hash;
   }
   
   public boolean equals(Object other) {
      // The hash check is a shortcut; keys with the same hash are told apart by their names.
      return (other instanceof OptionKey) && ((OptionKey)other).hash == this.hash && this.name.equals(((OptionKey)other).name);
   }
   
   public static String keyName(OptionKey key) {
      return key.name;
   }
}
