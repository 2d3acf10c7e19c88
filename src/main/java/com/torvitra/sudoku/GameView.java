package com.torvitra.sudoku;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cat.lib.timers.TimerEx;
import cat.lib.timers.Timezable;
import cat.lib.utils.NumberToString;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.torvitra.sudoku.classes.Cell;
import com.torvitra.sudoku.classes.Difficulty;
import com.torvitra.sudoku.classes.Sudoku;
import com.torvitra.sudoku.classes.SudokuImpl;

import java.io.InputStream;

/**
 * Classe que implementa el controlador del joc.<br>
 * Conté el llenç i el control de l'execució mitjançant un timer.<br>
 * Emmagatzema el model del joc i es connecta a les classes Activity de la part View per mostrar-la..
 *
 */

public class GameView extends SurfaceView implements SurfaceHolder.Callback, Timezable {
   // Estats de la classe
   public final static int WINNER  = 0;
   public final static int PLAYING = 1;
   public final static int WAITING = -1;

   private final int blueColor = Color.rgb(187, 187, 255);
   private final int yellowColor = Color.rgb(221, 255, 221);
   private final int darkYellowColor = Color.rgb(170, 204, 170);
   private final int lightGrayColor = Color.rgb(221, 221, 221);
   private final int grayColor = Color.rgb(68, 68, 68);
   private final int whiteColor = Color.rgb(255, 255, 255);
   private final int redColor = Color.rgb(191, 0, 0);
   private final int blackColor = Color.rgb(0, 0, 0);
   private final int enfosquitColor = Color.argb(0x88, 0x00, 0x00, 0xAA);

   // Penalització de cada ajuda
   private final int penalitzacions[] = {
      5,    // Link
      10,   // Equals
      0,    // Validated
      0,    // Time
      5,    // ValueCounter
      20,   // Conflicts,
      20,   // Subindex
      100,  // Errors
      50,   // Validació
      100   // Solucions
   };

   private TimerEx timer = null;
   private int screenWidth = -1;                                                   // Amplada de la pantalla
   private int screenHeight = -1;                                                  // Alçada de la pantalla
   private int cellSize = -1;                                                      // Amplada d'una casella (en pixels)
   private int textSize = -1;                                                      // Mida de la lletra (en pixels)
   private boolean canvasCreated = false;
   public boolean needRefresh = false;                                             // Flag per saber si cal refrescar el llenç
   private Sudoku sudoku = null;                                                   // Classe contenidora del sudoku

   private int status = WAITING;
   private Canvas c = null;

   // Coordenades del toqueig del jugador
   private float firstX = 0;
   private float firstY = 0;
   private float lastX = 0;
   private float lastY = 0;

   // Posició de la mosca a la graella
   private int focusedCol = -1;
   private int focusedLin = -1;

   // Habilitació de l'ajut per jugar partida
   private boolean showLinks = true;
   private boolean showEquals = true;
   private boolean showValidated = true;
   private boolean showTime = true;
   private boolean showValuesCounter = true;
   private boolean helpConflicts = true;
   private boolean helpSubindex = true;
   private boolean helpErrors = true;


   private SurfaceHolder holder = null;

   // Bitmaps que mostra el joc
   private Bitmap fonsBitmap = null;
   private Bitmap redoBitmap = null;
   private Bitmap undoBitmap = null;
   private Bitmap helpBitmap = null;
   private Bitmap configBitmap = null;
   private Bitmap deleteBitmap = null;

   private Bitmap redoDisabledBitmap = null;
   private Bitmap undoDisabledBitmap = null;
   private Bitmap deleteDisabledBitmap = null;

   private Rect rectFonsBitmap = null;
   private Rect rectIconBitmap = null;
   private Rect rectScreen = null;

   private final AppActivity activity;
   private Difficulty dificultat = Difficulty.MOLT_BAIXA;
   private String partidaJson;

   /**
    * Constructor de la classe de Controlador del Joc del SuDoKu.
    * @param context (MainActivity) - Pàgina que es mostrarà
    * @param dificultat (Difficulty) - Dificultat del Sudoku
    * @param json (String) - Json amb les dades del Sudoku
    */
   public GameView(MainActivity context, Difficulty dificultat, String json) {
      // Context que es mostrarà
      super(context);
      activity = context;
      this.dificultat = dificultat;
      partidaJson = json;

      // Carrega bitmaps
      fonsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fons2);
      redoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.redo);
      undoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.undo);
      helpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.help);
      configBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.config);
      deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.delete_normal);

      redoDisabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.redo2);
      undoDisabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.undo2);
      deleteDisabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.delete_disabled);

      // Crea regions dels bitmaps
      rectFonsBitmap = new Rect(0, 0, fonsBitmap.getWidth(), fonsBitmap.getHeight());
      rectIconBitmap = new Rect(0, 0, configBitmap.getWidth(), configBitmap.getHeight());

      timer = new TimerEx();

      // Estat inicial del joc
      status = WAITING;

      // Registra el callback del holder
      getHolder().addCallback(this);
   }

    /**
     * Funció cridada a cada tic del timer.
     * Si ha passat un segon actualitza la imatge.
     * @param timer
     */
    public void onTimer(TimerEx timer) {
      // Si el llenç existeix i s'ha de jugar
      if ((c != null) && (status == PLAYING) && (sudoku != null)) {
         // Si l'activitat es veu per pantalla
         if (activity.isInFront()) {
            // Calcula temps abans
            int preHora = sudoku.getTime() / 100;

            // Incrementa temps
            sudoku.incTime();

            // Si l'hora ha canviat
            if (preHora != sudoku.getTime() / 100) {
               // S'ha de redibuixar el temps
               needRefresh = true;
               activity.onTimeChange();
            }
         }
      }

      // Comprova si s'ha demanat redibuixar l'aplicatiu
      if (needRefresh) {
         refresh();
      }
   }
    // onTimer

    /** Funció cridada quan canvia el tamany del llenç
     * @param holder
     * @param format
     * @param w
     * @param h
     */
   public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
      // Redimensiona el llenç
      resize();

      // Refresca encara que no hagi canviat res
      refresh();
   }
    // surfaceChanged()

    /** Funció cridada quan es crea el llenç
     * @param holder
     */
    public void surfaceCreated(SurfaceHolder holder) {
      // Arranca timer
      start();

      // Refresca el llenç
      refresh();

      // This is set after the first refresh, so touch input starts only once the surface has been
      // drawn.
      canvasCreated = true;
   }
    // surfaceCreated()

    /** Funció que s'executa quan es destrueix el llenç.
     * @param holder
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
      // Para timer
      stop();

      // After this, touches are ignored until the surface is created again.
      canvasCreated = false;
   } // surfaceDestroyed()

    /**
     * Dibuixa la pantalla del joc
     * @param canvas
     */
    @Override
   protected void onDraw(Canvas canvas) {
      // Només dibuixa si hi ha llenç
      if ((canvas != null)) {
         // The size is only known once the view has been laid out, so the game is loaded or
         // generated lazily on the first draw instead of in the constructor.
         if (screenWidth == -1) {
            initSize();
         } // end if

         // Dibuixa el joc
         drawGame(canvas);

         // No refresca més el joc
         needRefresh = false;
      } // end if
   } // end onDraw()

    /**
     * Procesa els esdeveniments provinents de la pantalla tàctil
     * @param event
     * @return (boolean) - True si l'esdeveniment s'ha gestionat ok.
     */
    @Override
   public boolean onTouchEvent(MotionEvent event) {
      float x;
      float y;
      // Masking removes the pointer index bits, so multi-touch events still compare equal to DOWN,
      // MOVE and UP.
      final int action = event.getAction() & MotionEvent.ACTION_MASK;

      // Si ja s'ha creat el canvas
      if (canvasCreated) {
         // Coordenades del toqueig
         x = event.getX();
         y = event.getY();

         // Si és el primer toqueig
         if (action == MotionEvent.ACTION_DOWN) {
            // Coordenades absolutes inicials
            firstX = x;
            firstY = y;
            lastX = firstX;
            lastY = firstY;
         } else // El toqueig és per actualitzar el moviment del dit
         if (action == MotionEvent.ACTION_MOVE) {
            // Coordenades absolutes actuals
            lastX = x;
            lastY = y;
         } else // El toqueig és per indicar el final de moviment del dit
         if (action == MotionEvent.ACTION_UP) {
            // Procesa el toqueig del jugador
            processTouch(x, y);
         } // end if
      } // end if

      // Si s'ha demanat refrescar-lo
      if (needRefresh) {
         refresh();
      } // end if

      // Returning true keeps this view receiving the MOVE and UP events that follow a DOWN.
      return true;
   } // onTouchEvent()

    /**
     * Funció que processa el toqueig a la pantalla
     * @param x, y
     */
    private void processTouch(float x, float y) {
      // The cell is found by integer division by cellSize alone, without the 2-pixel block gaps,
      // so it can drift from the drawn cell near block edges. Touches below the grid give lin of 9
      // or more and are rejected by the range check.
      int col = (int) (x) / cellSize;
      int lin = (int) (y) / cellSize;

      // Comprova que el cop estigui dins la graella
      if ((col >= 0) && (lin >= 0) && (col < 9) && (lin < 9)) {
         // Situa la mosca a la nova cel·la i refresca la pantalla
         focusedCol = col;
         focusedLin = lin;
         needRefresh = true;

         activity.playSound(MainActivity.SOUND_CLICK);

         activity.onGameChange();
      } // end if
   } // processTouch()

    /**
     * Estableix les preferències de joc a partir del menú d'ajuda
     * @param showLinks (boolean) - True si s'ensenya les relacions en el sudoku.
     * @param showEquals (boolean) - True si s'ensenya els cel·les que tenen el mateix valor.
     * @param showValidated (boolean) - True si s'ensenya les cel·les validades.
     * @param showTime (boolean) - True si s'ensenya el temps de joc.
     * @param showValuesCounter (boolean) - True si s'ensenya els valors introduits.
     * @param helpConflicts (boolean) - True si s'ajuda a controlar les possibles solucions.
     * @param helpSubindex (boolean) - True si s'actualitzen automàticament els subíndexs.
     * @param helpErrors (boolean) - True si s'ajuda a trobar els errors.
     */
    public void setPreferences(boolean showLinks, boolean showEquals,
       boolean showValidated, boolean showTime, boolean showValuesCounter,
       boolean helpConflicts, boolean helpSubindex, boolean helpErrors) {

      // Actualitza preferències
      this.showLinks = showLinks;
      this.showEquals = showEquals;
      this.showValidated = showValidated;
      this.showTime = showTime;
      this.showValuesCounter = showValuesCounter;

      this.helpConflicts = helpConflicts;
      this.helpSubindex = helpSubindex;
      this.helpErrors = helpErrors;

      if (sudoku != null) {
         // Actualitza sudoku
         sudoku.setAutoSubvalues(helpSubindex);
         // This applies the penalty of every enabled help again each time preferences are set on
         // an existing game.
         penalitzacions();
      }
   } // setPreferences()

    /**
     * Retorna els pixels en la unitat dp
     * @param dp (int) - Nombre de DPs
     * @return (int) - Mida en pixels
     */
    private int getPixels(int dp) {
      return activity.getPixels(dp);
   } // getPixels()

    /**
     * Funció que redimensiona la mida dels elements del llenç en funció de la pantalla
     */
   private void resize() {
      // Actualitza nova mida
      screenWidth = getWidth();
      screenHeight = getHeight();

      // Eight pixels are kept for the grid lines: 2 before each 3x3 block (6 in all) plus a
      // margin, matching the 9*cellSize + 8 background in drawGame. For a width of 1088, cellSize
      // is (1088 - 8) / 9 = 120 and textSize is 84.
      cellSize = (screenWidth - 8) / 9;
      textSize = (int)(cellSize * 0.7);

      // Actualitza l'àrea de la pantalla
      rectScreen = new Rect(0, 0, screenWidth, screenHeight);

      activity.onGameChange();
   }

    /**
     * Funció que calcula les penalitzacions i s'emmagatzemen al sudoku per a controlar.
     */
    private void penalitzacions() {
      // Apliquem les penalitzacions si s'utilitza la funció
      if (showLinks)       sudoku.penalitzacio(0);
      if (showEquals)      sudoku.penalitzacio(1);
      if (showValidated)   sudoku.penalitzacio(2);
      if (showTime)        sudoku.penalitzacio(3);
      if (showValuesCounter) sudoku.penalitzacio(4);
      if (helpConflicts)   sudoku.penalitzacio(5);
      if (helpSubindex)    sudoku.penalitzacio(6);
      if (helpErrors)      sudoku.penalitzacio(7);
   } // penalitzacions()

    /**
     * Retorna l'inputStream de l'asset
     * @return (InputStream) - Null si hi ha error.
     */
    private InputStream getDataInputStream() {
      try {
         return activity.getAssets().open("data.pck");
      } catch (Exception e) {
         return null;
      } // end try
   } // getDataInputStream()

    /**
     * Inicitalitza la mida de la pantalla
     */
    private void initSize() {
      // Obté mida de la pantalla
      screenWidth = getWidth();
      screenHeight = getHeight();

      if (partidaJson != null) {
         //Deserialitzem la partida.
         try {
            // A saved game takes priority over generating a new one. Its status is derived from
            // whether it is already solved.
            sudoku = activity
                  .getJson()
                  .fromJson(partidaJson, SudokuImpl.class);

            //Afegim la funció, si està es mostraran les subvalues.
            if (helpSubindex) {
               sudoku.setAutoSubvalues(helpSubindex);
            }

            if (sudoku.isSolved()) {
               status = WINNER;
            } else {
               status = PLAYING;
            }
         } catch (JsonSyntaxException | JsonIOException | IllegalArgumentException ignored) {
            sudoku = null;
         }
      }

      // Crea objecte tipus sudoku
      if (sudoku == null) {
         sudoku = new SudokuImpl();
         sudoku.setAutoSubvalues(helpSubindex);
         sudoku.setPenalitzacions(penalitzacions);

         InputStream dataInputStream;
         // Opening the asset is tried at most 3 times. The loop stops early as soon as a stream is
         // obtained.
         int intents = 3;
         do {
            dataInputStream = getDataInputStream();
         } while ((--intents > 0) && (dataInputStream == null));

         // Intenta llegir el fitxer de dades
         boolean generatOk = false;
         if (dataInputStream != null) {
            // The stream is always closed, even if generate throws. An error while closing is
            // ignored so it cannot hide the result of generate.
            try {
               // Agafa el determinat sudoku
               generatOk = sudoku.generate(dificultat.ordinal(), dataInputStream);
            } finally {
               try {
                  dataInputStream.close();
               } catch (Exception ignore) {
               }
            }

            // Both a failed generation and a missing data file are reported to the activity. The
            // game still continues with status PLAYING.
            if (!generatOk) {
               activity.onError();
            }
         } else {
            activity.onError();
         }

         // cellSize must be set before the first drawGame call that follows in onDraw.
         resize();

         penalitzacions();

         needRefresh = true;
         status = PLAYING;
      }

      // This runs for both the loaded and the generated game, so the sizes always match the
      // current view.
      resize();
   } // initSize()

    /**
     * Retorna si el botó d'un valor s'ha d'habilitar
     * @param valor (int) - Valor a buscar.
     * @return (boolean) - True si s'habilita el botó de dibuix.
     */
    public boolean buttonEnabled(int valor) {
      // Comprova si el botó s'ha de pintar
      final boolean[] subvalues = (sudoku != null) ? sudoku.getAvailableValues(focusedCol, focusedLin) : null;

      // The button is disabled after a win, when no cell is available, or when the focused cell
      // already holds a value. With helpConflicts on, only values still possible in the cell are
      // enabled. valor indexes the array directly, so it must be within the length returned by
      // getAvailableValues.
      return (status != WINNER) && (subvalues != null) && (!helpConflicts || subvalues[valor]) && sudoku.getValue(focusedCol, focusedLin) == 0;
   }

    /**
     * Procedim a dibuixar el sudoku del joc dins del context.
     * @param canvas - Espai on situarem el sudoku.
     */
    private void drawGame(Canvas canvas) {
      Paint paint = new Paint();

      // Creem el fons de negre per les delimitacions de les cel·les
      paint.setColor(blackColor);
      canvas.drawRect(new Rect(0, 0, 9*cellSize + 8, 9*cellSize + 8), paint);

      Paint textPaint = new Paint();
      textPaint.setColor(Color.BLACK);
      textPaint.setTextSize(textSize);
      textPaint.setTextAlign(Paint.Align.CENTER);

      int deltaX = 0;

      final int subcellSize = cellSize / 3;
      Paint textSubPaint = new Paint();
      textSubPaint.setColor(Color.BLACK);
      textSubPaint.setTextSize(subcellSize);
      textSubPaint.setTextAlign(Paint.Align.CENTER);

      // With no valid focus this is -1. Since the equals highlight below also needs value > 0, no
      // cell is highlighted in that case.
      int valorFocus = ((focusedCol >= 0) && (focusedLin >= 0) && (focusedCol < 9) && (focusedLin < 9) ? sudoku.getValue(focusedCol, focusedLin) : -1);

      // Per cada símbol del mapa
      for (int col = 0; col < 9; col++) {
         // Augmenta X
         if ((col % 3) == 0) {
            deltaX += 2;
         }

         // Posició X de la columna
         int x = deltaX;

         // Refresca coordenades
         int deltaY = 0;
         int y = 0;

         for (int lin = 0; lin < 9; lin++) {
            // Refresca el valor de la cel·la
            int value = sudoku.getValue(col, lin);

            // Augmenta Y
            if ((lin % 3) == 0) {
               deltaY += 2;
            }

            // Posició Y de la línia
            y = deltaY;

            // Crea rectangle de la cel·la
            Rect rect = new Rect(x, y, x + cellSize, y + cellSize);

            paint.setColor(blackColor);
            canvas.drawRect(rect, paint);

            rect = new Rect(x + 1, y + 1, x + cellSize -1, y + cellSize -1);

            // Inicialitza color de la cel·la
            int color = whiteColor;

            // Si sha demanat ajudar a mostrar repeticions de valors
            if (showEquals && (value == valorFocus) && (value > 0)) {
               color = blueColor;
            } else
            // Mostra la zona d'influència de la cel·la
            if (showLinks && (focusedCol != -1) && (focusedLin != -1) && ((col == focusedCol) || (lin == focusedLin) || ((col / 3 == focusedCol / 3) && (lin / 3 == focusedLin / 3)))) {
               color = (showValidated && sudoku.isValidated(col, lin)) ? darkYellowColor : yellowColor;
            } else
            // Pinta gris les cel·les validades
            if (showValidated && sudoku.isValidated(col, lin)) {
               color = lightGrayColor;
            } // end if

            paint.setColor(color);
            canvas.drawRect(rect, paint);

            // Si ha de cridar l'atenció el color de la lletra
            if (!showValidated && sudoku.isValidated(col, lin)) {
               textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
               textPaint.setTypeface(Typeface.DEFAULT);
            }

            // A wrong value is drawn in red only when error help is enabled.
            if (helpErrors && (sudoku.isValidValue(col, lin) == Sudoku.INVALID_VALUE)) {
               textPaint.setColor(redColor);
            } else {
               textPaint.setColor(blackColor);
            }

            // Pinta valor de la cel·la si s'ho mereix
            if (value != 0) {
               // The text is centred horizontally. The baseline sits 4 pixels above the cell
               // bottom, raised by half the space left over by the text size.
               canvas.drawText(NumberToString.toString(value), x + cellSize / 2, y + cellSize - 4 - ((cellSize - textSize) / 2), textPaint);
            } // end if

            // Obté subvalors
            final boolean subvalues[] = sudoku.getSubvalues(col, lin);

            // Dibuixa subvalors
            int dy = 0;
            int dx = 0;

            // Subvalues are laid out as a 3x3 mini-grid inside the cell. Every third entry starts
            // a new row, one subcell lower.
            for (int i = 0; i < Cell.SIZE; i++) {
               // Augmenta Y
               if ((i != 0) && ((i % 3) == 0)) {
                  dy += subcellSize;
                  dx = 0;
               } // end if

               // Dibuixa el subvalor
               if (subvalues[i]) {
                  canvas.drawText(NumberToString.toString(i + 1), x + dx + getPixels(4), y + dy + subcellSize - 2, textSubPaint);
               } // end if

               dx += subcellSize;
            } // end for (subvalues)

            deltaY += cellSize;
         } // end for (lin)

         deltaX += cellSize;
      } // end for (col)

      // Pinta la mosca si toca
      if ((focusedCol != -1) && (focusedLin != -1)) {
         // Calcula posició de la mosca
         int x = focusedCol * cellSize + (focusedCol / 3) * 2 + 2;
         int y = focusedLin * cellSize + (focusedLin / 3) * 2 + 2;

         paint.setColor(redColor);

         // Configura els pincells perquè no pintin el color dins del rectangle
         paint.setStrokeWidth(4);
         paint.setStyle(Paint.Style.STROKE);
         canvas.drawRect(new Rect(x, y, x + cellSize, y + cellSize), paint);
         paint.setStrokeWidth(1);
      } // end if
   } // end drawGame()

    /**
     * Retorna el temps actual de la partida.
     * @return (int) - Temps de joc.
     */
    public int getTime() {
      return (sudoku != null) ? sudoku.getTime() : 0;
   } // getTime()

    /**
     * Retorna el valor actual de les penalitzacions totals del joc
     * @return (int) - Penalització
     */
    public int getTotalPenalitzacio() {
      return (sudoku != null) ? sudoku.getTotalPenalitzacio() : 0;
   } // getTotalPenalitzacio()

    /**
     * Retorna si s'ha resolt el joc o no.
     * @return (boolean) - True si s'ha acabat el joc
     */
    public boolean isGameOver() {
      // With no game, it reports the game as over.
      return (sudoku != null) ? sudoku.isSolved() : true;
   } // isGameOver()

    /**
     * Retorna el string amb la partida desada del joc
     * @return (String) - Partida desada.
     */
    public String getJsonMapa() {
       // There is no null check here, so this must only be called once a game exists.
       return sudoku.save(activity.getJson());
   } // getJsonMapa()

    /** Refresca la pantalla.
     *
     */
   public void refresh() {
      holder = getHolder();

      // Només refresca si si l'holder existeix
      if (holder != null) {
         try {
            // lockCanvas can return null when the surface is not ready, in which case nothing is
            // drawn.
            c = holder.lockCanvas();
            if (c != null) {
               synchronized (holder) {
                  onDraw(c);
                  needRefresh = false;
               }
            } // end if
         } finally {
            // A locked canvas is always posted, else the surface stays locked and the next lock fails.
            if (c != null) {
               holder.unlockCanvasAndPost(c);
            } // end if
         } // end try
      } // end if
   } // refresh()

    /** Para l'exectució del joc
     *
     */
   public void stop() {
      timer.stop();
      activity.onGameChange();
   } // stop()

    /** Arranca l'execució del joc
     *
     */
    public void start() {
      // The tick rate passed here, together with the division by 100 in onTimer, sets how often
      // the clock display changes.
      timer.start(this, 10);
      activity.onGameChange();
   } // start()

   // ---------------------------------- Botons de la pantalla de joc ----------------------------------
    /** Situa el Sudoku a la posició anterior
     *
     */
    public void undo() {
      if (sudoku != null) {
         sudoku.undo();

         needRefresh = true;
         activity.onGameChange();
      } // end if
   } // undo();

    /** Situa el Sudoku a la posició posterior
     *
     */
    public void redo() {
      if (sudoku != null) {
         sudoku.redo();

         needRefresh = true;
         activity.onGameChange();
      } // end if
   } // redo()

    /** Retorna si es pot desfer la jugada
     *
     * @return (boolean) - True si es poden desfer jugades
     */
    public boolean canUndo() {
      if (sudoku != null) {
         return sudoku.canUndo();
      }

      return false;
   } // canUndo()

    /** Retorna si es pot refer la jugada
     *
     * @return (boolean) - True si es poden refer jugades
     */
    public boolean canRedo() {
      if (sudoku != null) {
         return sudoku.canRedo();
      }

      return false;
   } // canRedo()

    /** Retorna si la cel·la pot ésser esborrada.
     *
     * @return (boolean) - True si la casella pot ésser esborrada
     */
    public boolean canDelete() {
      return (sudoku != null) ? sudoku.canDelete(focusedCol, focusedLin) : false;
   } // canDelete()

    /**
     * Validem les cel·les del Sudoku, es sumen la penalització i es guarda el canvi i finalment es refresca el joc.
     */
    public void validate() {
      if (sudoku != null) {
         sudoku.validate();
         sudoku.penalitzacio(8);

         needRefresh = true;
         activity.onGameChange();
      } // end if
   } // validate()

    /** Resetejem el Sudoku, es esborren totes les cel·les i es mostra el mapa inicial.
     *
     */
    public void reset() {
      if (sudoku != null) {
         sudoku.reset();

         needRefresh = true;
         activity.onGameChange();
      } // end if
   } // reset()

    /** Es resol el Sudoku, se sumen la penalització i es mostra la solució al usuari
     *
     */
    public void solve() {
      if (sudoku != null) {
         sudoku.solve();
         sudoku.penalitzacio(9);

         needRefresh = true;
         activity.onGameChange();
      } // end if
   } // solve()

   /**
    * Esbora la cel·la i mostra el joc en pantalla
    */
   public void delete() {
      // There is no null check for sudoku or for the focus, so this relies on a game existing and
      // a cell being selected.
      sudoku.deleteValue(focusedCol, focusedLin);
      sudoku.clearSubvalues(focusedCol, focusedLin);

      needRefresh = true;
      activity.onGameChange();
   }

    /**
     * Introuïm el valor, finalitzem el joc si és solucionable i mostrem.
     * @param value (int) - Valor de la cel·la
     */
    public void setValue(int value) {
      // Canvia el valor de la casella
      sudoku.setValue(focusedCol, focusedLin, value);

      // Si s'ha resolt el joc
      if (sudoku.isSolved()) {
         status = WINNER;
         if (activity != null) {
            activity.onGameOver();
         } // end if
      } // end if

      // Refresca el joc
      needRefresh = true;
      activity.onGameChange();
   } // end setValue()

    /**
     * Retorna quantes vegades apareix el valor al sudoku.
     * @param value
     * @return
     */
    public int getCountValue(int value) {
      if (sudoku != null) {
         return sudoku.countValue(value);
      }

      return 0;
   } // getCountValue()

   /**
    * Canviem el valor de la subcel·la i refresquem el joc en pantalla.
    * @param value (int)
    */
   public void changeSubvalue(int value) {
      if (sudoku != null) {
         sudoku.changeSubvalue(focusedCol, focusedLin, value);

         needRefresh = true;
      } // end if

      // The activity is notified even when there is no game.
      activity.onGameChange();
   } // changeSubvalue()

   public Difficulty getDifficulty() {
      return dificultat;
   }
} // GameView
