package com.selvadex.tef.controller.param;

import com.selvadex.tef.controller.IDataManager;
import com.selvadex.tef.controller.ITefAuthorizationManager;
import com.selvadex.tef.gui.IEventGUI;
import com.general.utils.DynamicPropertiesProvider;

import java.lang.reflect.Constructor;

public class TefParameters extends DynamicPropertiesProvider{
	// parameter names
	private static final String PARAMNAME_SHORT_TIMEOUT = "SHORT_TIMEOUT";
	private static final String PARAMNAME_LONG_TIMEOUT = "LONG_TIMEOUT";
	private static final String PARAMNAME_STANDARD_LAST_TRX = "STANDARD_LAST_TRX";
	private static final String PARAMNAME_GUI_MONITOR_CLASS = "GUI_MONITOR_CLASS";
	private static final String PARAMNAME_DATA_MANAGER_CLASS = "DATA_MANAGER_CLASS";
	private static final String PARAMNAME_AUTH_MANAGER_CLASS = "AUTH_MANAGER_CLASS";
	
	private static TefParameters instance;
	
	private TefParameters(){
		super();
	}
	
	public int getShortTimeout(){
		// Both timeouts default to 0 when absent.
		return getIntParameter(PARAMNAME_SHORT_TIMEOUT,0);
	}
	
	public int getLongTimeout(){
		return getIntParameter(PARAMNAME_LONG_TIMEOUT,0);
	}
	
	/**
	 * Reads the standard last transaction flag (false by default).
	 * @return A boolean indicating if the standard last transaction flag is set
	 */
	public boolean isStandardLastTrx(){
		return getBooleanParameter(PARAMNAME_STANDARD_LAST_TRX,false);
	}
	
	/**
	 * @see com.general.utils.DynamicPropertiesProvider#getSource()
	 */
	protected String getSource() {
		return "resource/tef.ini";
	}
	
	/**
	 * Instances the graphical part of the system, which deals with the 
	 * presentation of the events of the system in a graphical user interface.
	 * @return The visual part of the system.
	 */
	public IEventGUI instanceEventGui(){
		// Returns null on any failure: a missing name, an unknown class, a class that is not an
		// IEventGUI, or one without a public no-argument constructor.
		IEventGUI answer_ = null;
		
		// try to instance the gui
		try{
			// extract the gui name
			String className_ = getParameter(PARAMNAME_GUI_MONITOR_CLASS);
			// instance the class (from its name)
			Class class_ = Class.forName(className_);
			answer_ = (IEventGUI)class_.newInstance();
		}
		catch (Throwable e){
		}
		
		
		// return the gui or null
		return answer_;
	}
	
	/**
	 * Gets the data manager class as a String object.
	 * @return The data manager class name
	 */
	public String getDataManagerClassName(){
		return getParameter(PARAMNAME_DATA_MANAGER_CLASS);
	}
	

	/**
	 * A missing name raises ClassNotFoundException("null"). InstantiationException passes through
	 * unchanged. Any other failure, including a wrong type or an exception thrown by the
	 * constructor, is wrapped in InstantiationException. The class needs a public no-argument
	 * constructor.
	 */
	public IDataManager instanceDataManager()
	throws ClassNotFoundException,InstantiationException,IllegalAccessException{
		// try to instance the data manager
			// extract the manager name
			String className_ = getDataManagerClassName();
			// if class name is null
			if ( className_ == null ){
				// then raise class not found exception
				throw new ClassNotFoundException("null");
			}
			else{
				// instance the class (from its name)
				Class class_ = Class.forName(className_.trim());
				try{
					return (IDataManager)class_.newInstance();
				}
				catch (InstantiationException e){
					throw e;
				}
				catch (Throwable e){
					throw new InstantiationException(e + ": " + e.getMessage()); 
				}
			}
	}
	
	/**
	 * Gets the authorization manager class as a String object.
	 * @return The authorization manager class name
	 */
	public String getAuthorizationManagerClassName(){
		return getParameter(PARAMNAME_AUTH_MANAGER_CLASS);
	}

	/**
	 * Same failure rules as instanceDataManager, applied to AUTH_MANAGER_CLASS.
	 */
	public ITefAuthorizationManager instanceAuthorizationManager() 
	throws ClassNotFoundException,InstantiationException,IllegalAccessException{
		// try to instance the authorization manager
			// extract the manager name
			String className_ = getAuthorizationManagerClassName();
			// if class name is null
			if ( className_ == null ){
				// then raise class not found exception
				throw new ClassNotFoundException("null");
			}
			// instance the class (from its name)
			Class class_ = Class.forName(className_.trim());
			try{
				return (ITefAuthorizationManager)class_.newInstance();
			}
			catch (InstantiationException e){
				throw e;
			}
			catch (Throwable e){
				throw new InstantiationException(e + ": " + e.getMessage()); 
			}
	}

	/**
	 * The class must declare a public constructor taking one String, which receives pID. A missing
	 * constructor, or an exception thrown inside it, is rethrown as InstantiationException.
	 */
	public ITefAuthorizationManager instanceAuthorizationManager(String pID) 
	throws ClassNotFoundException,InstantiationException,IllegalAccessException{
		// try to instance the authorization manager
			// extract the manager name
			String className_ = getAuthorizationManagerClassName();
			// if class name is null
			if ( className_ == null ){
				// then raise class not found exception
				throw new ClassNotFoundException("null");
			}
			// instance the class (from its name)
			Class class_ = Class.forName(className_.trim());
			try{
				// get the constructor which accepts a String object as parameter
				Constructor constr_ = class_.getConstructor(new Class[]{String.class});
				
				// instance the object
				return (ITefAuthorizationManager)constr_.newInstance(new String[]{pID});
			}
			catch (InstantiationException e){
				throw e;
			}
			catch (Throwable e){
				throw new InstantiationException(e + ": " + e.getMessage()); 
			}
	}	
	
	public static synchronized TefParameters getInstance(){
		if (instance == null){
			instance = new TefParameters();
		}
		return instance;
	}
}
