package com.selvadex.tef.controller.param;

import java.util.ResourceBundle;

/**
 * Administra la informacion de version del aplicativo
 *
 */
public class VersionManager {
	
	private static final String SOURCE = "version"; 
	
	private static final String PARAMNAME_APPL_TITLE = "APPL_TITLE";
	
	private static final String PARAMNAME_APPL_COMMENTS = "APPL_COMMENTS";
	
	private static final String PARAMNAME_APPL_AUTHOR = "APPL_AUTHOR";
	
	private static final String PARAMNAME_CURRENT_VERSION = "currentVersionNumber";
	
	private static final String PARAMNAME_HISTORY_VERSION = "historyVersion";
	
	private static final String PARAMNAME_VERSION_DATE = "Date";
	
	private static final String PARAMNAME_VERSION_AUTHOR = "Author";
	
	private static final String PARAMNAME_VERSION_COMMENTS = "Comments";
	
	
	private VersionManager(){
		super();
	}
	
	/**
	 * Obtiene el nombre del aplicativo
	 * @return The applTitle.
	 */
	public String getApplTitle() {
		return getParameter(PARAMNAME_APPL_TITLE);
	}
	
	
	/**
	 * Obtiene los comentario del aplicativo
	 * @return The applComments.
	 */
	public String getApplComments() {
		return getParameter(PARAMNAME_APPL_COMMENTS);
	}
	
	
	/**
	 * Obtiene el autor del aplicativo
	 * @return The applAuthor.
	 */
	public String getApplAuthor() {
		return getParameter(PARAMNAME_APPL_AUTHOR);
	}
	
	
	/**
	 * Obtiene la version actual del aplicativo
	 * @return The applVersion.
	 */
	public String getCurrentVersion() {
		return getParameter(PARAMNAME_CURRENT_VERSION);
	}
	
	/**
	 * The current date, author and comments are history entries looked up under the current
	 * version number.
	 */
	public String getCurrentDate() {
		return getHistoryDate(getCurrentVersion());
	}
	
	public String getCurrentAuthor() {
		return getHistoryAuthor(getCurrentVersion());
	}
	
	public String getCurrentComments() {
		return getHistoryComments(getCurrentVersion());
	}
	
	/**
	 * Builds the key as "historyVersion" + data + "_" + version; for example, data "Date" and
	 * version "1.2" read "historyVersionDate_1.2".
	 */
	public String getHistoryData(String pData, String pVersion) {
		return getParameter(
				new StringBuilder(PARAMNAME_HISTORY_VERSION)
					.append(pData).append("_").append(pVersion).toString());
	}
	
	public String getHistoryDate(String pVersion) {
		return getHistoryData(PARAMNAME_VERSION_DATE, pVersion);
	}
	
	public String getHistoryAuthor(String pVersion) {
		return getHistoryData(PARAMNAME_VERSION_AUTHOR, pVersion);
	}
	
	public String getHistoryComments(String pVersion) {
		return getHistoryData(PARAMNAME_VERSION_COMMENTS, pVersion);
	}

	
	/**
	 * Trims the label and left-pads it with half the shortfall, with no right padding. "ABC" with
	 * pLen 9 gives three spaces plus "ABC". A label as long as pLen or longer is cut to pLen
	 * characters.
	 */
	private String centerLabel(String pLabel, int pLen) {
		pLabel = pLabel.trim();
		if( pLabel.length() < pLen ) {
			int fillCount_ = (pLen - pLabel.length()) / 2;
			StringBuffer centered_ = new StringBuffer();
			for(int i=0; i < fillCount_; i++) {
				centered_.append(" ");
			}
			centered_.append(pLabel);

			return centered_.toString();
		}
		else {
			return pLabel.substring(0,pLen);
		}
	}
	
	/**
	 * Obtiene la frase inicial del aplicativo
	 * , la concatenacion del nombre con los comentarios 
	 * @return The applIntro.
	 */
	public String getIntro() {
		// The separator's length sets the width used to center both the title and the comments.
		String sep_ = "*******************************************************************************";  //empieza y termina 
		String title_ = getApplTitle();
		String comments_ = getApplComments();
		int fillCount_ = sep_.length();
		title_ = centerLabel(title_, fillCount_);
		comments_ = centerLabel(comments_, fillCount_);
		return new StringBuilder(sep_).append('\n').append(title_).append('\n').append(comments_).append('\n').append(sep_).append('\n')
			.append("Version " ).append(getCurrentVersion()).append('\n')
			.append("Fecha   " ).append(getCurrentDate()).append('\n')
			.append(getApplAuthor()).append('\n') 
			.append(sep_) 
			.toString();
	}




	/**
	 * Obtiene el nombre del bundle de version
	 * @return String
	 */
	protected String getSource() {
		return SOURCE;
	}
	

	/**
	 * Obtiene el valor del parametro usando el bundle
	 * @param pParam
	 * @return
	 */
	private String getParameter(String pParam) {
		// ResourceBundle.getString throws MissingResourceException for an absent key, so every
		// getter fails rather than returning a default.
		return getBundle().getString(pParam);
	}
	

	
	private ResourceBundle bundle;
	/**
	 * Obtiene el resource bundle
	 * @return The bundle.
	 * @throws MissingResourceException
	 */
	private synchronized ResourceBundle getBundle() {
		if ( bundle == null ) {
			bundle = ResourceBundle.getBundle(SOURCE);
		}
		return bundle;
	}
	
	private static VersionManager instance;
	
	/**
	 * Retorna la unica instancia del administrador de version
	 * @return la unica instancia de {@link VersionManager}
	 */
	public static synchronized VersionManager getInstance() {
		if (instance == null) {
			instance = new VersionManager();
		}
		return instance;
	}

	public static void main(String[] args) {
		System.out.println(getInstance().getIntro());
	}


	
}
