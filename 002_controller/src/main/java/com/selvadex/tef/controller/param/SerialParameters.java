/*
 * Turns serial-port settings, read through the inherited properties provider from the source named
 * by getSource, into the values the serial authorization manager passes to its device. Port name
 * and numeric settings come straight from keyed lookups. Stop bits and parity are read as text,
 * uppercased, and mapped to int codes through two static tables filled once in the static block;
 * any missing or unknown text falls back to code 0. All callers share one lazily created instance
 * from getInstance.
 */
package com.selvadex.tef.controller.param;

import com.general.utils.DynamicPropertiesProvider;

import java.util.Hashtable;

/**
 * Contiene los parametros del canal TEF Serial.
 */
public class SerialParameters extends DynamicPropertiesProvider {

    /** Instasncia de los parametros de sistema. */
    private static SerialParameters instance;

    /**
     * Private so that the only instance is the one handed out by getInstance.
     */
    private SerialParameters() {
        // No hace nada.
	} // constructor parameters

    /**
     * Keys passed to getParameter and its typed variants; renaming one changes which setting is
     * read.
     */
    private static final String PARAMNAME_SERIAL_PORT_NAME = "SerialPortName";

    private static final String PARAMNAME_SERIAL_PORT_RATE = "SerialPortRate";

    private static final String PARAMNAME_SERIAL_PORT_PARITY = "SerialPortParity";

    private static final String PARAMNAME_SERIAL_PORT_DATA_BITS = "SerialPortDataBits";

    private static final String PARAMNAME_SERIAL_PORT_STOP_BITS = "SerialPortStopBits";

    private static final String PARAMNAME_SERIAL_PORT_OPEN_TO = "SerialPortOpenTimeout";

    private static final String PARAMNAME_SERIAL_PORT_RETRIES = "SerialPortRetries";

    private static final String PARAMNAME_SERIAL_TRACE_ACTIVE = "TraceActive";

    private static final String PARAMNAME_SERIAL_BUFFER_SIZE = "BufferSize";


	/**
	 * Accepted parity spellings, all uppercase because getSerialParity uppercases the value before
	 * the lookup.
	 */
	private final static String PARITY_EVEN0 = "EVEN";

	private final static String PARITY_EVEN1 = "PAR";

	private final static String PARITY_ODD0 = "ODD";

	private final static String PARITY_ODD1 = "IMPAR";

	private final static String PARITY_NONE0 = "NONE";

	private final static String PARITY_NONE1 = "NINGUNO";

    private final static String PARITY_NONE2 = "NINGUNA";

    private final static String PARITY_NONE3 = "NADA";

	private final static String PARITY_MARK0 = "MARK";

	private final static String PARITY_MARK1 = "MARCA";

	private final static String PARITY_SPACE0 = "SPACE";

	private final static String PARITY_SPACE1 = "ESPACIO";


    /**
     * Codes returned by getSerialParity; several spellings share each code, e.g. "ODD" and "IMPAR"
     * both give 1.
     */
    private final static Integer PARITY_EVEN = new Integer(2);

	private final static Integer PARITY_ODD = new Integer(1);


	private final static Integer PARITY_NONE = new Integer(0);


	private final static Integer PARITY_MARK = new Integer(3);

	private final static Integer PARITY_SPACE = new Integer(4);


	/**
	 * Stop-bit spellings; every "none" variant, including "0", maps to code 0, which is also the
	 * fallback.
	 */
	private final static String STOP_BITS_NONE0 = "0";

	private final static String STOP_BITS_NONE1 = "NONE";

	private final static String STOP_BITS_NONE2 = "NINGUNO";

    private final static String STOP_BITS_NONE3 = "NINGUNA";

    private final static String STOP_BITS_NONE4 = "NADA";


	private final static String STOP_BITS_ONE0 = "1";


	private final static String STOP_BITS_TWO0 = "2";


	/**
	 * Both "1.5" and "1_5" map to code 3, since the getter returns an int and cannot carry 1.5
	 * itself.
	 */
	private final static String STOP_BITS_ONE_POINT_FIVE0 = "1.5";

	private final static String STOP_BITS_ONE_POINT_FIVE1 = "1_5";


	private final static Integer STOP_BITS_ONE = new Integer (1);

	private final static Integer STOP_BITS_TWO = new Integer (2);

	private final static Integer STOP_BITS_ONE_POINT_FIVE = new Integer (3);


	private final static Integer STOP_BITS_NONE = new Integer(0);

	/**
	 * Filled in the static block below; class initialization completes before any getter can read
	 * it.
	 */
	private static Hashtable parityTable =
		new Hashtable();

    /**
     * Tabla de valores de stopbits.
     */
	private static Hashtable stopBitsTable;

	static {
		parityTable.put(PARITY_EVEN0, PARITY_EVEN);
		parityTable.put(PARITY_EVEN1, PARITY_EVEN);
		parityTable.put(PARITY_ODD0, PARITY_ODD);
		parityTable.put(PARITY_ODD1, PARITY_ODD);
		parityTable.put(PARITY_NONE0, PARITY_NONE);
		parityTable.put(PARITY_NONE1, PARITY_NONE);
        parityTable.put(PARITY_NONE2, PARITY_NONE);
        parityTable.put(PARITY_NONE3, PARITY_NONE);
		parityTable.put(PARITY_MARK0, PARITY_MARK);
		parityTable.put(PARITY_MARK1, PARITY_MARK);
		parityTable.put(PARITY_SPACE0, PARITY_SPACE);
		parityTable.put(PARITY_SPACE1, PARITY_SPACE);
		// Created here, before its puts, unlike parityTable, which is created at its declaration.
		stopBitsTable = new Hashtable();
		stopBitsTable.put(STOP_BITS_NONE0, STOP_BITS_NONE);
		stopBitsTable.put(STOP_BITS_NONE1, STOP_BITS_NONE);
		stopBitsTable.put(STOP_BITS_NONE2, STOP_BITS_NONE);
        stopBitsTable.put(STOP_BITS_NONE3, STOP_BITS_NONE);
        stopBitsTable.put(STOP_BITS_NONE4, STOP_BITS_NONE);
		stopBitsTable.put(STOP_BITS_ONE0, STOP_BITS_ONE);
		stopBitsTable.put(STOP_BITS_TWO0, STOP_BITS_TWO);
		stopBitsTable.put(STOP_BITS_ONE_POINT_FIVE0,
			STOP_BITS_ONE_POINT_FIVE);
		stopBitsTable.put(STOP_BITS_ONE_POINT_FIVE1,
			STOP_BITS_ONE_POINT_FIVE);
	}

    /**
	 * Obtiene el Nombre del Puerto serial.
	 * @return String nombre del puerto serial.
	 */
    public String getSerialPortName() {
        // Returned as read, with no trimming or case change.
        String answer_ = getParameter(PARAMNAME_SERIAL_PORT_NAME);
        return answer_;
	} // getSerialPortName

	/**
	 * Obtiene la velocidad del Puerto serial.
	 * @return int velocidad en baudios.
	 */
	public int getSerialBaudRate() {
        // The key is looked up with 2400 passed alongside it to the inherited getIntParameter.
        return getIntParameter(PARAMNAME_SERIAL_PORT_RATE, 2400);
    }

	/**
	 * Obtiene los bits de datos del Puerto serial.
	 * @return int bits de datos.
	 */
	public int getSerialDataBits() {
        return (getIntParameter(PARAMNAME_SERIAL_PORT_DATA_BITS, 8));
    }

	/**
	 * Obtiene el stop bits.
	 * @return int stop bits.
	 */
	public int getSerialStopBits() {
        // Text is used rather than a number so that words such as "NINGUNO" are also accepted.
        String strValue_ = getParameter(PARAMNAME_SERIAL_PORT_STOP_BITS);
        if (strValue_ == null) {
            strValue_ = STOP_BITS_NONE1;
        }
        else {
            // Uppercasing lets "nada" match "NADA"; spaces are not trimmed, so " 1" finds nothing
            // and ends as 0.
            strValue_ = strValue_.toUpperCase();
        }
        // Trace: "2" gives 2, "1_5" gives 3, "three" becomes "THREE", is not in the table, and
        // yields 0.
        Integer value_ = (Integer)stopBitsTable.get(strValue_);
        if (value_ == null) {
            value_ = STOP_BITS_NONE;
        }
		return value_.intValue();
	} // getSerialStopBits

	/**
	 * Obtiene la paridad del Puerto serial.
	 * @return int paridad.
	 */
	public int getSerialParity() {
        String strValue_ = getParameter(PARAMNAME_SERIAL_PORT_PARITY);
        if (strValue_ == null) {
            strValue_ = PARITY_NONE0;
        }
        else {
            // Makes lookups case-insensitive, e.g. "par" becomes "PAR" and maps to 2.
            strValue_ = strValue_.toUpperCase();
        }
        // Unknown text such as "ODDS" is not in the table, so the fallback below returns 0.
        Integer value_ = (Integer)parityTable.get(strValue_);
        if (value_ == null) {
            value_ = PARITY_NONE;
        }
		return value_.intValue();
	}

	/**
	 * Obtiene el OpenTimeout del puerto serial.
	 * @return int con el timeout
	 */
	public int getSerialOpenTimeout() {
        // Read on every call, so each open of the manager picks up the current value.
        return getIntParameter(PARAMNAME_SERIAL_PORT_OPEN_TO, 5000);
	}

	/**
	 * Obtiene la cantidad de reintentos.
	 * @return int con la cantidad de reintentos.
	 */
	public int getSerialRetries() {
        return getIntParameter(PARAMNAME_SERIAL_PORT_RETRIES, 3);
	}

	public boolean isSerialTraceActive() {
        return getBooleanParameter(PARAMNAME_SERIAL_TRACE_ACTIVE, false);
	} // isSerialTraceActive

	public int getSerialBufferSize() {
        return getIntParameter(PARAMNAME_SERIAL_BUFFER_SIZE, 512);
	} // getSerialBufferSize

    /**
     * @see com.general.utils.DynamicPropertiesProvider#getSource()
     */
    protected String getSource() {
        // Tells the parent class which resource holds these settings.
        return "resource/serialParam.ini";
    }

	/**
	 * Synchronized so that concurrent first calls still create one instance; the manager calls
	 * this in its constructor and in each open.
	 */
	public static synchronized SerialParameters getInstance() {
		if (instance == null) {
			instance = new SerialParameters();
		}
		return instance;
	}

    /**
     * Main de prueba del conjunto de parametros.
     * @param args argumentos.
     */
    public static void main(String[] args) {
        // Quick check that the settings resource can be read.
        System.out.println(SerialParameters.getInstance().getSerialPortName());
    }

}
