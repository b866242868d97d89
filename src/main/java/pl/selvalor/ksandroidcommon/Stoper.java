package pl.selvalor.ksandroidcommon;

import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Uniwersalny stoper.
 * Można używać na 2 sposoby:
 * <code>
 * Stoper.getByName("stoper-1").start();
 * //...
 * Stoper.getByName("stoper-1").stop();
 * </code>
 * lub tworząc własne instancje klasy
 * <code>
 * Stoper s = new Stoper(); // tworzy anonimowy stoper
 * </code>
 * lub poprzez metody <br>
 * <code>
 * Stoper.create(); // tworzy anonimowy stoper
 * Stoper.create("stoper-1"); // tworzy nowy stoper o nazwie stoper-1
 * Stoper.createNew("stoper-1"); // zawsze zwraca czysty stoper, jeśli już istniał, to usuwa go i tworzy nowego
 * Stoper.getByName("stoper-1"); // daje istniejący stoper lub tworzy stoper o nazwie stoper-1, jeśli nie istniał wcześniej
 * </code>
 * lub poprzez staty <br>
 * <code>
 * Stoper.start("stoper-1"); // tworzy nowy stoper o nazwie stoper-1
 * Stoper.start("stoper-1").stop(); // rozpoczyna a następnie zatrzymuje stoper o nazwie stoper-1
 * Stoper.start("stoper-1").pause(); // rozpoczyna a następnie usypia stoper o nazwie stoper-1
 * Stoper.start("stoper-1").start(); // zaczyna liczenie od nowa
 * Stoper.start("stoper-1").resume(); // wznawia pomiar stopera
 * Stoper.stop("stoper-1"); // jeśli istnieje stoper o tej nazwie, to go zatrzymuje i daje czas całkowity w ms
 * Stoper.pause("stoper-1"); // daje istniejący lub tworzy nowy stoper o tej nazwie i go usypia, zachowując zmierzony czas
 * </code>
 */
public class Stoper {

  private long startTick,endTick,timeRemaining;
  private boolean enabled,paused;
  private String name,keyName;

  // poniżej ustawiamy domyślne opcje
  public static boolean useStoper      = true   // jeśli ustawimy na false to w ogóle obiekt Stoper nie będzie sie uruchamiac; metody Stoper będa zwracac wartosc 0 lub obiekt dummy
          ,logStoper     = true                 // domyślnie automatycznie zapisuje LOG, gdy Stoper zostanie zatrzymany
          ,addStoperToList
                         = true                 // domyślnie automatycznie dodaje każdy tworzony Stoper do listy, którą później łatwo sprawdzić
          ,upperCaseNames= true                 // domyślnie klucze nazw stoperów zamieniane są na wielkie litery
          ;
  public static String logTag = "Stoper";
  private static String lineSep = System.getProperty("line.separator");
  private static Stoper dummy = new Stoper("dummy",false); // instancja zwracana, gdy useStoper == false
  /**
   * Initialized after dummy, so any count taken during dummy's construction is reset to zero here.
   */
  private static int stoperNo = 0; // do numerowania anonimowych stoperów
  /**
   * Keys come from getKeyName; a key stored before upperCaseNames changes will no longer match
   * later lookups.
   */
  private static Hashtable<String, Stoper> stoperMap = new Hashtable<String, Stoper>(); // tu przechowujemy wszystkie zarejestrowane obiekty Stoper
  private static ArrayList<Stoper> stoperList = new ArrayList<Stoper>(); // tu dodajemy stopery w kolejnosci dodawania
  protected static StoperLogWriter logWriter = null; // instacja pisarza logow
  
//------------------------------- statyczne metody Stoper --------------------------- START -----------------
  /**
   * Tworzy, rejestruje i od razu uruchamia dany stoper.
   * <br>Jeśli stoper o podanej nazwie istnieje, to usuwa go i tworzy nowy.
   * @param name nazwa stopera
   * @return nowy stoper
   */
  public synchronized static Stoper createNew(String name) {
    if(!useStoper) return dummy;
    removeStoper(name);
    // The old stopwatch was just removed, so this yields a new started one with a zero total. If
    // addStoperToList is false nothing is registered, and stop(name) later returns 0.
    return Stoper.getByName(name).start();
  }
  
  /**
   * Podaje istniejący lub tworzy nowy stoper i od razu go uruchamia.
   * @param name nazwa stopera
   * @return referencja do istniejącego lub nowo stworzonego stopera
   */
  public synchronized static Stoper getByName(String name) {
    String key = getKeyName(name);
    // The map is checked before useStoper, so stopwatches registered earlier are still returned
    // after disabling.
    Stoper ret = stoperMap.get(key);
    if(ret==null) {
      if (!useStoper) return dummy;
      ret = new Stoper(name,false);
      addStoper(ret);
      // Only a newly created stopwatch is started; an existing one is returned in its current
      // state.
      ret.start(); // uruchamiamy go
    }
    return ret;
  }
  
  /**
   * Czyści mapę i listę stoperów
   */
  public synchronized static void clearAll() {
    stoperMap.clear();
    stoperList.clear();
  }
  
  /**
   * Dodaje stoper do listy
   * @param s nowy stoper
   * @return ten sam stoper
   */
  public synchronized static Stoper addStoper(Stoper s) {
    if(addStoperToList) { 
      String key = s.getKeyName(); // będzie poprawnie w zależności od opcji upperCaseNames
      // The first stopwatch under a key stays; later ones with the same key are returned but not
      // stored.
      if(!stoperMap.containsKey(key)) { // jesli go jescze nie ma, to dodajemy
        stoperMap.put(key, s);
        stoperList.add(s);
      }
    }
    return s;
  }
  
  /**
   * Usuwa stoper z listy i mapy
   * @param name nazwa stopera
   * @return prawda jeśli znaleziono stoper i usunięto go
   */
  public synchronized static boolean removeStoper(String name) {
    String key = getKeyName(name);
    Stoper s = stoperMap.get(key);
    if(s != null) {
      stoperMap.remove(key);
      // Stoper does not override equals, so this removes by identity.
      stoperList.remove(s);
      return true;
    } else return false;
  }
  
  /**
   * Tworzy nowy (czysty), rusza, rejestruje i zwraca referencję do stopera o podanej nazwie.
   * Jeśli stoper istnieje, zawsze kasujemy go i liczymy czas od podstaw.
   * @return referencja do stopera o nazwie podanej
   */
  public synchronized static Stoper start(String name) {
    return createNew(name);
  }
  
  /**
   * Zatrzymuje stoper o podanej nazwie i daje cały zmierzony czas.
   * @param name nazwa stopera
   * @return czas zmierzony dotychczasowy w ms
   */
  public synchronized static double stop(String name) {
    // Gives 0 when disabled or the name is unknown, the same value as an empty measurement.
    if(!useStoper) return 0;
    Stoper s = stoperMap.get(getKeyName(name));
    if(s != null) return s.stop();
    else return 0;
  }

  /**
   * Usypia stoper i daje jego czas, a po wznowieniu pracy zachowuje ten czas.
   * <br>Takie działanie daje mozliwość dodawania kolejnych bloków czasowych do całkowitego czasu jednego Stopera. 
   * @return czas ostatniego segmentu
   */
  public synchronized static double pause(String name) {
    // Returns nanoseconds, unlike stop which returns milliseconds. An unknown name is created,
    // started and paused at once.
    return Stoper.getByName(name).pause();
  }

  /**
   * Wznawia już rozpoczęty stoper (uśpiony) lub tworzy i rozpoczyna nowy. 
   * @return referencja do aktualnego stopera
   */
  public synchronized static Stoper resume(String name) {
    return Stoper.getByName(name).resume();
  }

  /**
   * Daje listę zarejestrowanych stoperów.
   * @param onlyPaused pomiń uruchomione stopery
   * @return lista stoperów ArrayList
   */
  public synchronized static ArrayList<Stoper> getStoperList(boolean onlyPaused) {
    ArrayList<Stoper> ret = new ArrayList<Stoper>();
    // Hashtable order, not creation order. With onlyPaused, running stopwatches are skipped while
    // both stopped and paused ones are kept.
    for (Stoper s : stoperMap.values())
      if (s.enabled && onlyPaused); // omijamy uruchomione stopery
      else ret.add(s); // dodajemy zastopowane lub wszystkie    
    return ret;
  }
  
  public String getStoperInfoText() {
    return getStoperInfoText(true);
  }
  
  public String getStoperInfoText(boolean outState) {
    String sr = paused ? String.format(Locale.getDefault()," (razem: %01.3f ms)",getTimeRemainingMs(true)) // wydrukuj calkowity czas
      : "";
    // Name padded to 30 columns and the last segment in ms, e.g. 1 234 567 ns prints as 1.235. The
    // default locale may use a comma as decimal separator.
    return String.format(Locale.getDefault(),"%-30s : %9.3f ms %s%s",
                         name,getTimeRemainingMs(false),outState?(enabled ? "Działa" : (paused ? "Uśpiony" : "Zatrzymany")):"",sr);

  }
  
  /**
   * Daje opis zarejestrowanych stoperów, które nie są uruchomione.
   */
  public synchronized static String GetStoperInfo() {
    StringBuilder sb = new StringBuilder();
    ArrayList<Stoper> sl = getStoperList(true); // bez uruchomionych
    for (Stoper s : sl) sb.append(s.getStoperInfoText(false)).append(lineSep);
    return sb.toString();
  }
  
  /**
   * Pisze do loga i do writera, jeśli jest ustawiony.
   * @param tag tag
   * @param text tekst
   */
  public synchronized static void WriteToLog(String tag,String text) {
    // logWriter is called even when logStoper is false.
    if(logStoper) Log.d(tag,text);
    if(logWriter != null) logWriter.writeLog(tag,text);
  }
  
  public synchronized static void WriteToLog(String text) {
    if(logStoper) Log.d(logTag,text);
    if(logWriter != null) logWriter.writeLog(logTag,text);     
  }
  
  public synchronized static void setLogWriter(StoperLogWriter writer) {
    logWriter = writer;
  }
//------------------------------- statyczne metody Stoper --------------------------- END -------------------
  
//--------------- najwazniejsze konstruktory i metody Stoper () ---------------------- START -----------------
  public Stoper() {
    this("");
  }
  
  public Stoper(String name) {
    this(name,true);
  }
  
  public Stoper(String name, boolean start) {
    setName(name);
    timeRemaining = 0;
    if(start) start();
  }
  
  // metody tworzące tradycyjne obiekty, rozłączone od listy i mapy istniejących;
  public static Stoper create() {
    return new Stoper();
  }
  
  public static Stoper create(String name) {
    return new Stoper(name);
  }
  
  /**
   * Informuje czy stoper aktualnie zlicza czas.
   * @return prawda jeśli stoper działa
   */
  public boolean isEnabled() {
    return enabled;
  }
  
  /**
   * Czas startu bieżącego segmentu
   */
  public long getStartTick() {
    return startTick;
  }

  /**
   * Czas ostatniego zatrzymania (lub aktualny czas gdy stoper jeszcze działa)
   */
  public long getEndTick() {
    // While running this is the current time, so getPartTime keeps growing until stop or pause.
    return enabled ? System.nanoTime() : endTick;
  }

  /**
   * Ostatni zmierzony segment czasu = getEndTick() - startTick
   */
  public long getPartTime() {
    return (getEndTick() - startTick);
  }
  
  /**
   * Zlicza wszystkie segmenty czasowe od poczatku uruchomienia stopera (może być pauzowany)
   * @param inclAct dolicz wcześniej zakończone segmenty; w przeciwnym razie tylko ostatni segment
   */
  private long getTimeRemaining(boolean inclAct) {
    // Example: paused after 2 ms, then resumed and running for 3 ms gives 2 + 3 = 5 ms. Once
    // paused again, the same 5 ms comes from timeRemaining alone.
    if(inclAct) return enabled ? (timeRemaining + getPartTime()) // wartość timeRemaining dotyczy tylko zakonczonych segmentów
                               : timeRemaining;
    return getPartTime();
  }
  
  /**
   * Całkowity czas liczony w nanosekundach (1e-9) do tej pory.
   * Jest to aktualny czas, jeśli stoper jest aktywny lub czas sumaryczny pomiaru już zakończonych elementów.
   */
  public long getTimeRemaining() {
    return getTimeRemaining(true);
  }

  /**
   * Całkowity czas liczony w nanosekundach (1e-9) do tej pory.
   */
  public long getTimeRemainingNano() {
    return getTimeRemaining();
  }

  /**
   * Całkowity czas liczony w mikrosekundach (1e-6) do tej pory.
   */
  public long getTimeRemainingMicro() {
    // Truncates toward zero: 1 500 999 ns gives 1500 µs here and 1 ms from getTimeRemainingMili.
    return (long)(((double)getTimeRemaining())/1e3);
  }

  /**
   * Całkowity czas liczony w milisekundach (1e-3) do tej pory.
   */
  public long getTimeRemainingMili() {
    return (long)(((double)getTimeRemaining())/1e6);
  }
  
  /**
   * Całkowity czas liczony w milisekundach (1e-3) do tej pory.
   */
  public double getTimeRemainingMs() {
    return (((double)getTimeRemaining(true))/1e6);
  }

  /**
   * Czas liczony w milisekundach (1e-3) do tej pory.
   * @param incl prawda - całkowity czas; fałsz - tylko ostatni segment
   */
  public double getTimeRemainingMs(boolean incl) {
    return (((double)getTimeRemaining(incl))/1e6);
  }

  /**
   * Startuje lub rozpoczyna od nowa bieżący segment pomiaru.
   * @return referencja do samego siebie
   */
  public Stoper start() {
    this.enabled = true;
    this.paused = false;
    this.endTick = 0;
    // timeRemaining is not cleared, so earlier segments still count in the total; only a new
    // stopwatch, as from createNew, starts at zero.
    this.startTick = System.nanoTime();
    return this;
  }

  /**
   * Zatrzymuje stoper, zapisuje całkowity zmierzony czas i daje go.
   * @return całkowity czas w ms
   */
  public double stop() {
    // A second stop adds nothing, since enabled is already false.
    if(enabled) {
      endTick = System.nanoTime();
      enabled  = false;
      timeRemaining += getPartTime();
      // Logs only the last segment, with no state text.
      if(logStoper) WriteToLog(logTag,getStoperInfoText(false));
    }
    return getTimeRemainingMs();
  }
  
  /**
   * Usypia stoper i dodaje ostatni segment do całkowitego czasu, dzięki czemu mozemy mierzyc kilka fragmentów pracy.
   * @return czas ostatniego segmentu w nanosekundach
   */
  public double pause() {
    if(enabled) {
      endTick = System.nanoTime();
      enabled = false;
      paused  = true;
      long pt = getPartTime();
      timeRemaining += pt;
      if(logStoper) WriteToLog(logTag,getStoperInfoText(false));
      return pt;
    } else return getPartTime();
  }

  /**
   * Wznawia pomiar czasu
   */
  public Stoper resume() {
    if(enabled) return this; // już działa, bieżący segment liczy się dalej
    // Same as start: timeRemaining is kept, so the new segment adds to the total.
    this.enabled = true;
    this.paused  = false;
    this.endTick = 0;
    this.startTick = System.nanoTime();
    return this;
  }

  /**
   * Nazwa obiektu
   * @return nazwa obiektu
   */
  public String getName() {
    return name;
  }
  
  /**
   * Ustawia nazwę stopera. Pusta nazwa zostaje zastąpiona kolejnym numerem.
   * @param name nowa nazwa
   * @return znów ten sam stoper (dla łancuchowania)
   */
  public Stoper setName(String name) {
    // A null name throws NullPointerException. An empty name takes the next number, e.g. the third
    // unnamed stopwatch becomes "Stoper #3".
    if(name.equals("")) name = "Stoper #"+Integer.toString(++stoperNo);
    this.name = name;
    this.keyName = getKeyName(name);
    return this;
  }
  
  /**
   * Zwraca nazwę klucza stopera (wielkimi literami, jeśli upperCaseNames).
   * @param name nazwa do zmiany
   * @return nazwa klucza
   */
  public static String getKeyName(String name) {
    // Uses the default locale, so one name can give different keys on different locales; names
    // differing only in case share a key.
    return upperCaseNames ? name.toUpperCase(Locale.getDefault()) : name;
  }
  
  /**
   * Zwraca nazwę, pod jaką stoper jest rejestrowany w mapie.
   */
  public String getKeyName() {
    return keyName;
  }
//--------------- najwazniejsze konstruktory i metody Stoper () ---------------------- END -------------------
}
