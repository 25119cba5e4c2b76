/**
 * Holds the game's user-facing Spanish strings as static final constants that callers read without
 * an instance. They cover single accented letters, menu and soft-key labels, score and race-result
 * labels, and the demo and instruction texts. The main menu is one '&'-separated string kept next
 * to its item count.
 */
public class Text {

    protected static final String SMALL_SHARP_S = "\u00DF",
            SMALL_A_WITH_ACUTE = "\u00E1",
            SMALL_I_WITH_ACUTE = "\u00ED",
            SMALL_E_WITH_ACUTE = "\u00E9",
            SMALL_O_WITH_ACUTE = "\u00F3",
            SMALL_U_WITH_ACUTE = "\u00FA",
            SMALL_A_WITH_GRAVE = "\u00E0",
            SMALL_I_WITH_GRAVE = "\u00EC",
            SMALL_E_WITH_GRAVE = "\u00E8",
            SMALL_U_WITH_GRAVE = "\u00F9",
            SMALL_A_WITH_DIAERESIS = "\u00E4",
            SMALL_O_WITH_DIAERESIS = "\u00F6",
            SMALL_U_WITH_DIAERESIS = "\u00FC",
            LARGE_A_WITH_DIAERESIS = "\u00C4",
            LARGE_O_WITH_ACUTE = "\u00D3",
            INVERTED_EXCLAMATION = "\u00A1",
            CONTINUE = "Continuar",
            PLAY = "Jugar",
            INSTRUCTIONS = "Instrucciones",
            SCORE = "Puntuaci\u00F3n",
            SETTINGS = "Ajustes",
            ABOUT = "Informaci\u00F3n",
            QUIT = "Salir",
            SAVE = "Guardar",
            Options = "Opciones",
            Select = "Seleccionar",
            Back = "Atr\u00e1s",
            Change = "Cambiar",
            Close = "Cerrar",
            Retry = "Reintentar",
            OK = "Ok",
            ALL_STAGE = "TODOS LOS NIVELES",
            CLEAR = "COMPLETADO",
            STAGE_CLEAR = "NIVEL COMPLETADO",
            GAME_OVER = "FIN DEL JUEGO",
            STAGE = "NIVEL",
            Lives = "Vida(s)",
            Score = "Puntuaci\u00F3n",
            Loading = "Cargando...",
            Player = "Jugador",

            // Score Strings
            points = "puntos",
            High_Score = "R\u00e9cord",
            Your_Score = "Tus puntos",

            Save_complete = "Datos&guardados";

    /**
     * SWITCH_ITEMS holds two on/off pairs: masculine forms at indices 0 and 1, feminine at 2 and
     * 3. The Spanish genders of Sonido (masculine) and Vibración (feminine) in SETTING_ITEMS
     * differ the same way.
     */
    protected static final String[] MODE_ITEMS = {"Modo F\u00e1cil", "Modo dif\u00edcil. "},
            SWITCH_ITEMS = {"activado", "desactivado", "activada", "desactivada"},
            SETTING_ITEMS =  {"Sonido", "Vibraci\u00f3n"};

    //race results
    protected static final String COMPLETE = "\u00A1COMPLETADO!",
            RACE_RESULTS = "RESULTADOS",
            YOU = "T\u00fa",
            WINNER = "CAMPE\u00d3N",
            TOP = "MEJOR",
            TOTAL_TIME = "TIEMPO TOTAL";


    /**
     * '&' separates segments inside one string, so this notice splits into seven short pieces,
     * just as Save_complete splits into Datos and guardados.
     */
    protected static final String DEMO_TEXT = "Esto es una versi\u00f3n&demo.&Tu operador de&telecoms&m\u00f3viles dipone&de la versi\u00f3n&completa.";
    /**
     * The '&&' leaves an empty segment between the intro and the key list, and each key binding is
     * its own segment.
     */
    protected static final String INSTRUCTION_TEXT = "Conducir nunca ha sido tan divertido. "
            + "Satisface al demonio de la velocidad que llevas dentro y comprueba lo lejos que puedes llegar antes de que se acabe el tiempo. "
            + "Conducir\u00e1s por la noche y en medio de la lluvia, y tu objetivo es batir el r\u00e9cord de tiempo. "
            + "&Usa la mano izquierda para acelerar y la derecha para controlar el coche.&&Tecla 6 - Acelerar&Tecla 5 - Frenar&Tecla 1-4 - Giro izda&Tecla 7-9,0 - Giro dcha&Pulsa la tecla de Aceleraci\u00f3n una vez para una aceleraci\u00f3n continuada. "
            + "En los giros, pulsa el Tecla de la direcci\u00f3n hacia la que quieres girar.";

    /**
     * Must equal the number of '&'-separated labels in MENU_ITEMS: six labels joined by five '&'.
     * Adding an entry means changing both.
     */
    protected static final int MENU_ITEMS_COUNT = 6;
    /**
     * Built from the label constants above, so the segment at index 0 is PLAY and the one at index
     * 5 is QUIT.
     */
    protected static final String MENU_ITEMS = PLAY + "&" + INSTRUCTIONS + "&" + SCORE + "&" + SETTINGS + "&" + ABOUT + "&" + QUIT;

}
