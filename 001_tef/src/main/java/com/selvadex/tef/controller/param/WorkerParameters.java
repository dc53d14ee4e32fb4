package com.selvadex.tef.controller.param;

import com.selvadex.tef.constants.ICommonConstants;
import com.general.utils.DynamicPropertiesProvider;

/**
 * 
 * PARAMETROS PARA EL WORKER
 *
 */
public class WorkerParameters extends DynamicPropertiesProvider {
	
	private static final String PARAMNAME_WORKER_SLEEP_TIME = "WORKER_SLEEP_TIME";
	
	/**
	 * Ruta del archivo de parametros del worker
	 * @return
	 * @see com.general.utils.DynamicPropertiesProvider#getSource()
	 */
	@Override
	protected String getSource() {
		return "resource/wparam.ini";					
	}

	/*
	 * A CONTINUACION EXTRAGO LA INFORMACION DE LOS DIFERENTES PARAMETROS QUE SIRVEN
	 * PARA INDICAR EL COMPORTAMIENTO DE LA APLICACION
	 */

	/**
	 * Cual sera el tiempo que se espera entre el polling de los workers (ms)
	 * @return The workerSleepTime.
	 */
	public long getWorkerSleepTime() {
		// 100 is passed as the fallback value. The unit is milliseconds, per the method's doc.
		return getLongParameter(PARAMNAME_WORKER_SLEEP_TIME, ICommonConstants.DEFAULT_WORKER_SLEEP_TIME);
	}
	
	

	private static WorkerParameters instance;
	
	
	/**
	 * 
	 * @return the instance
	 */
	public static synchronized WorkerParameters getInstance() {
		if (instance == null) {
			instance = new WorkerParameters();
		}
		return instance;
	}

	
	private WorkerParameters() {
	}


}
