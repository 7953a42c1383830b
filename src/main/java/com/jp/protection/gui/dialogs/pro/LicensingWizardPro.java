package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.gui.dialogs.pro.panes.CustomWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.CustomerWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.LicensingServerWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.LicensingWizardProgressPane;
import com.jp.protection.gui.dialogs.pro.panes.RequestEvaluationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.SerialNumberCustomerWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.SerialNumberWizardPane;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.LicenseHostProContext;
import com.jp.protection.pub.pro.LicensingServiceSupport;
import com.jp.protection.pub.pro.integration.LicenseDescr;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.utils.LicenseUtils;

import dev.entities.Customer;
import dev.gui.UIUtils;
import dev.gui.wizard.InternetConnectionWizardPane;
import dev.gui.wizard.MessageWizardPane;
import dev.gui.wizard.ProgressWizardPane;
import dev.gui.wizard.WizardPane;
import dev.lang.BitTools;
import dev.lang.NestedException;

import java.awt.Component;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

public class LicensingWizardPro extends LicensingWizard {

    static ResourceBundle res;

	protected MessageWizardPane fMessageWizardPane;
	protected RequestEvaluationWizardPane fRequestEvaluationWizardPane;
	protected InternetConnectionWizardPane fInternetConnectionWizardPane;
	protected SerialNumberWizardPane fSerialNumberWizardPane;
	protected SerialNumberCustomerWizardPane fSerialNumberCustomerWizardPane;
	protected LicensingWizardProgressPane fLicensingWizardProgressPane;
	protected LicensingServerWizardPane fLicensingServerWizardPane;
	protected CustomWizardPane fCustomWizardPane;
	protected ProgressWizardPane.Operation fGetOperation = new ProgressWizardPane.Operation(res.getString(encodedStrings[10]), res.getString(encodedStrings[8]));

	public LicensingServerWizardPane getLicensingServerWizardPane() {
		return fLicensingServerWizardPane;
	}

	public LicensingWizardProgressPane getLicensingWizardProgressPane() {
		return fLicensingWizardProgressPane;
	}

	public SerialNumberCustomerWizardPane getSerialNumberCustomerWizardPane() {
		return fSerialNumberCustomerWizardPane;
	}
	public SerialNumberWizardPane getSerialNumberWizardPane() {
		return fSerialNumberWizardPane;
	}
	public InternetConnectionWizardPane getInternetConnectionWizardPane() {
		return fInternetConnectionWizardPane;
	}
	
	public RequestEvaluationWizardPane getRequestEvaluationWizardPane() {
		return fRequestEvaluationWizardPane;
	}

	public CustomWizardPane getCustomWizardPane() {
		return fCustomWizardPane;
	}

	/**
	 * @param parent the component from which the Wizard is shown, or null if no parent is available.
	 */
	public LicensingWizardPro(Component parent) {
		super(parent);

		fRequestEvaluationWizardPane = new RequestEvaluationWizardPane();
		fRequestEvaluationWizardPane.setNextPaneName(encodedStrings[9]);
		addWizardPane(fRequestEvaluationWizardPane);

		fInternetConnectionWizardPane = new InternetConnectionWizardPane();
		addWizardPane(fInternetConnectionWizardPane);

		fSerialNumberWizardPane = new SerialNumberWizardPane();
		addWizardPane(fSerialNumberWizardPane);

		fLicensingServerWizardPane = new LicensingServerWizardPane();
		addWizardPane(fLicensingServerWizardPane);

		fMessageWizardPane = new MessageWizardPane();
		addWizardPane(fMessageWizardPane);

		fLicensingWizardPane.setRequestEvalEnabled(true);
		fLicensingWizardPane.setEnterSerialNumberEnabled(true);

		fSerialNumberCustomerWizardPane = new SerialNumberCustomerWizardPane();
		addWizardPane(fSerialNumberCustomerWizardPane);

		fLicensingWizardProgressPane = new LicensingWizardProgressPane();
		addWizardPane(fLicensingWizardProgressPane);

		fLicensingWizardProgressPane.addOperation(fInitOperation);
		fLicensingWizardProgressPane.addOperation(fGetOperation);
		fLicensingWizardProgressPane.addOperation(fSaveLicenseOperation);

		fCustomWizardPane = new CustomWizardPane();
		addWizardPane(fCustomWizardPane);
		
		UIUtils.applyComponentOrientation(this);
	}

	public LicensingWizardPro() {
		this(null);
	}

	/**
	 * Override this method to modify behavior of this dialog.
	 * 
	 * @param operation the selected operation index
	 * @return true for the evaluation request operation (2), otherwise false.
	 */
	protected boolean isShowCustomPane(int operation) {
		boolean result = false;
		switch (operation) {
			case 2:
				result = true;
		}
		return result;
	}
	
	/**
	 * Flag, which controls whether the custom wizard pane should be shown.
	 * 
	 */
	protected boolean fShowCustomPane = false;

	/**
	 * Should be available until new request will be not executed. 
	 */
	protected LicensingFacadeResult fRequestResult;
	
	/**
	 * Should be valid until new request will be not executed. 
	 */
	protected String fLogin;
	/**
	 * Should be valid until new request will be not executed.
	 */
	protected String fPassword;

	/** 
	 * Should be available until new request will be not executed.
	 * 
	 * Additional arguments passed to the licensing facade with a request.
	 */
	protected HashMap fArguments;

	/**
	 * License host used to build activation keys and to reach the licensing server.
	 * 
	 */
	protected LicenseHostPro fLicenseHost;

	/**
	 * User frendly text should be prepared. 
	 */
	protected static final String MSG_UNABLE_TO_GET_EVAL;

	/**
	 * User frendly text should be prepared. 
	 */
	protected static final String MSG_TRY_AGAIN;
	
	/** 
	 * User frendly text should be prepared. 
	 */
	protected static final String MSG_UNABLE_TO_GET_EVAL_TRY_AGAIN;
	
	/**
	 * User frendly text should be prepared. 
	 */
	protected static final String MSG_UNABLE_TO_GET_LICENSE_BY_S_N;
	
	/**
	 * User frendly text should be prepared. 
	 */
	protected static final String MSG_UNABLE_TO_GET_LICENSE_BY_S_N_TRY_AGAIN;

	/**
	 * User frendly text should be prepared. 
	 */
	protected static final String MSG_INVALID_S_N;

	/**
	 * The wizard pane shown again when a request does not succeed. 
	 */
	protected WizardPane fFinishWizardPane;

	public boolean isShowCustomPane() {
		return fShowCustomPane;
	}

	public void setShowCustomPane(boolean showCustomPane) {
		fShowCustomPane = showCustomPane;
	}

	protected boolean isNeedShowCustomPane() {
		return isShowCustomPane() && isShowCustomPane(getLicensingWizardPane().getSelectedOperation());
	}

	@Override
	protected String doNext() {
		String result = super.doNext();
		if (!encodedStrings[1].equals(result)) {
			if (fActiveWizardPane instanceof CustomerWizardPane)
				if (isNeedShowCustomPane()) {
					result = encodedStrings[0];
				}
		}
		return result;
	}

	@Override
	protected boolean canFinish() {
		boolean result = super.canFinish();
		if (result) {
			if (fActiveWizardPane instanceof CustomerWizardPane)
				if (isNeedShowCustomPane()) {
					result = false;
				}
		}
		return result;
	}

	/**
	 * 
	 * @return the Preferences for {@link ProductInfo#getShortName()}, or in case if short name is not defined - for {@link ProductInfo#getName()}
	 */
	protected Preferences getPreferences() {
		String key = getProductInfo().getShortName();
		if (key == null) {
			key = getProductInfo().getName();
		}
		return Preferences.userRoot().node(key);
	}

	@Override
	public void setProductInfo(ProductInfo productInfo) {
		super.setProductInfo(productInfo);
		if (fProductInfo != null) {
			fInternetConnectionWizardPane.setPreferences(getPreferences().node(encodedStrings[7]));
		}
	}

	/**
	 * @return the result of the last license request, or null if no request was made or the license could not be saved.
	 */
	public LicensingFacadeResult getRequestResult() {
		return fRequestResult;
	}
	
	@Override
	protected boolean saveLicense(byte[] licenseBytes) {
		boolean result = super.saveLicense(licenseBytes);
		if (!result) {
			fRequestResult = null;
		}
		return result;
	}

	protected LicenseDescr getLicenseDescr() {
		ProductInfo productInfo = getProductInfo();

		LicenseDescr ld = new LicenseDescr();
		ld.setProductMajorVersion(productInfo.getMajorVersion());
		ld.setProductMinorVersion(productInfo.getMinorVersion());
		ld.setProduct(productInfo.getID());
		ld.setProductEdition(productInfo.getEdition());
		ld.setLicenseType(isRequestExtEvaluation() ? 2 : 1);
		
		return ld;
	}
	
	/**
	 * See the {@link #fLogin} for details.
	 */
	public String getLogin() {
		return fLogin;
	}

	/**
	 * See the {@link #fLogin} for details.
	 */
	public void setLogin(String login) {
		fLogin = login;
	}

	/**
	 * See the {@link #fPassword} for details.
	 */
	public String getPassword() {
		return fPassword;
	}

	/**
	 * See the {@link #fPassword} for details.
	 */
	public void setPassword(String password) {
		fPassword = password;
	}

	/**
	 * See the {@link #fArguments} for details.
	 */
	public HashMap getArguments() {
		return fArguments;
	}

	/**
	 * See the {@link #fArguments} for details.
	 */
	public void setArguments(HashMap arguments) {
		fArguments = arguments;
	}
	
	/**
	 * Requests the evaluation for product from parameters set earlier. 
	 */
	public void requestEvaluation() {
		byte[] licenseBytes = null;
		fRequestResult = null;
		try {
			fRequestResult = null;

			Customer customer = fRequestEvaluationWizardPane.getCustomer();

			LicensingFacade facade = getLicensingFacade();

			fGetOperation.setStatus(2);
			try {

				Map arguments = getArguments();
				if (isShowCustomPane()) {
					if (arguments == null) {
						arguments = fCustomWizardPane.getValues();
					} else {
						arguments.putAll(fCustomWizardPane.getValues());
					}
				}
				fRequestResult = facade.getLicense(getLicenseDescr(), customer, getLogin(), getPassword(), arguments);
				fGetOperation.setStatus(3);
			} catch (Exception e) {
				fGetOperation.setStatus(4);
				throw e;
			}

			if (fRequestResult != null) {
				if (fRequestResult.getResult() == 1) {
					licenseBytes = fRequestResult.getLicenseBytes();
				} else {
					error(MSG_UNABLE_TO_GET_EVAL + '\n' + fRequestResult.getMessage());
				}
			} else {
				error(MSG_UNABLE_TO_GET_EVAL_TRY_AGAIN);
			}
		} catch (NestedException ne) {
			error(ne);
			if (ne.getNestedException() instanceof ConnectException || ne.getNestedException() instanceof java.rmi.ConnectException) {
				error(MSG_UNABLE_TO_GET_EVAL + '\n' + ne.getMessage() + '\n' + MSG_TRY_AGAIN);
			} else {
				error(MSG_UNABLE_TO_GET_EVAL_TRY_AGAIN);
			}
		} catch (Throwable t) {
			error(t);
			error(MSG_UNABLE_TO_GET_EVAL_TRY_AGAIN);
		}

		if (licenseBytes != null) {
			saveLicense(licenseBytes);
		}
	}

	
	/**
	 * See the {@link #fLicenseHost} for details.
	 */
	public LicenseHostPro getLicenseHost() {
		return fLicenseHost;
	}
	
	/**
	 * See the {@link #fLicenseHost} for details.
	 */
	public void setLicenseHost(LicenseHostPro licenseHost) {
		fLicenseHost = licenseHost;
	}

	/**
	 * @param serialNumber the serial number the activation keys are built for
	 * @return the arguments with the activation keys added when a license host is set, otherwise {@link #getArguments()}
	 */
	protected HashMap prepareArguments(String serialNumber) {
		HashMap result = getArguments();
		if (fLicenseHost != null) {

			if (result == null) {
				result = new HashMap();
			}
			result.put(encodedStrings[4], fLicenseHost.getActivationKey(serialNumber));
			result.put(encodedStrings[3], fLicenseHost.getActivationLockKey(serialNumber));
		}
		return result;
	}

	public boolean requestLicenseBySerialNumber() {
		byte[] licenseBytes = null;
		boolean result = false;
		fRequestResult = null;
		try {
			fRequestResult = null;

			Customer customer = fSerialNumberCustomerWizardPane.getCustomer();

			LicensingFacade facade = getLicensingFacade();

			fGetOperation.setStatus(2);
			try {
				String serialNumber = fSerialNumberWizardPane.getSerialNumber();
				fRequestResult = facade.getLicense(serialNumber, customer, getLogin(), getPassword(), prepareArguments(serialNumber));
				fGetOperation.setStatus(3);
			} catch (Throwable t) {
				fGetOperation.setStatus(4);
				throw t;
			}

			if (fRequestResult != null) {
				if (fRequestResult.getResult() == 1) {
					licenseBytes = fRequestResult.getLicenseBytes();
					result = licenseBytes != null;
				} else {
					error(MSG_UNABLE_TO_GET_LICENSE_BY_S_N + '\n' + fRequestResult.getMessage());
				}
			} else {
				error(MSG_UNABLE_TO_GET_LICENSE_BY_S_N_TRY_AGAIN);
			}
		} catch (NestedException ne) {
			error(ne);
			String message = ne.getMessage();
			if (message.indexOf(encodedStrings[11]) != -1) {
				error(MSG_INVALID_S_N);
				fFinishWizardPane = fSerialNumberWizardPane;
			} else {
				if (ne.getNestedException() instanceof ConnectException || ne.getNestedException() instanceof java.rmi.ConnectException) {
					error(MSG_UNABLE_TO_GET_LICENSE_BY_S_N + '\n' + ne.getMessage() + '\n' + MSG_TRY_AGAIN);
				} else {
					error(MSG_UNABLE_TO_GET_LICENSE_BY_S_N_TRY_AGAIN);
				}
			}
		} catch (Throwable t) {
			error(t);
			error(MSG_UNABLE_TO_GET_LICENSE_BY_S_N_TRY_AGAIN);
		}

		if (licenseBytes != null) {
			saveLicense(licenseBytes);
		}
		return result;
	}

	@Override
	protected int doFinish() {
		int result = 0;
		if (fActiveWizardPane instanceof RequestEvaluationWizardPane 
				|| fActiveWizardPane instanceof InternetConnectionWizardPane 
				|| fActiveWizardPane instanceof SerialNumberWizardPane 
				|| fActiveWizardPane instanceof SerialNumberCustomerWizardPane
				|| fActiveWizardPane instanceof LicensingServerWizardPane
				|| fActiveWizardPane instanceof CustomWizardPane 
				) {
			result = fActiveWizardPane.finish();
			if (result == 1) {
				fFinishWizardPane = fActiveWizardPane; // setting the wizard pane sensitive to the result
				fLicensingWizardProgressPane.setBackPaneName(fActiveWizardPane.getName());
				setActiveWizardPane(fLicensingWizardProgressPane);
				result = 0;
			}
		} else {
			result = super.doFinish();
		}
		result = result == 1 ? 1 : 0;
		return result;
	}

	/**
	 * See the {@link #fFinishWizardPane} for details.
	 */
	public void processRequestResult() {

		byte[] licenseBytes = null;
		boolean success = false;

		if (getLicensingWizardPane().getSelectedOperation() == 5) {
			LicensingServiceResult evaluateResult = fLicenseHost.getLicensingServiceSupport().getObtainLicenseResult();
			if (evaluateResult != null && evaluateResult.getResult() == 1) {
				success = true;
				if (evaluateResult instanceof LicensingServiceResult.LicenseResult) {
					licenseBytes = ((LicensingServiceResult.LicenseResult) evaluateResult).getResponse().getLicenseBytes();
				}
			}
		} else
		{
			LicensingFacadeResult licensingFacadeResult = getRequestResult();
			if (licensingFacadeResult != null && licensingFacadeResult.getResult() == 1) {
				success = true;
				licenseBytes = licensingFacadeResult.getLicenseBytes();
			}
		}
		LicensingFacadeResult licensingFacadeResult = getRequestResult();
		if (success) {
			if (licenseBytes == null) {
				initMessagePane(fMessageWizardPane, licensingFacadeResult);
				fMessageWizardPane.setBackPaneName(fActiveWizardPane.getBackPaneName());
				setActiveWizardPane(fMessageWizardPane);
			} else {
				setModalResult(1);
				setVisible(false);
			}
		} else {
			if (fFinishWizardPane != null) {
				setActiveWizardPane(fFinishWizardPane);
			}
		}
	}
	
	/**
	 * Returns whether the customer information is skipped for serial number requests (option bit 1).
	 */
	public boolean isSkipCustomerInfoForSerialNumbers() {
		return BitTools.checkBit(getOptions(), 1) ;
	}

	/**
	 * Sets whether the customer information is skipped for serial number requests (option bit 1).
	 */
	public void setSkipCustomerInfoForSerialNumbers(boolean skip) {
		setOptions(BitTools.toggleBit(getOptions(), 1, skip)) ;
		update();
	}

	public void requestLicenseFromLS() {

		fInitOperation.setStatus(2);
		LicensingServiceSupport licensingServiceSupport = fLicenseHost.getLicensingServiceSupport();
		 LicensingServiceProvider licensingServiceProvider = licensingServiceSupport.createLicensingServiceProvider(fLicensingServerWizardPane.getLicensingServer());
		 try {
			LicensingService licensingService = licensingServiceSupport.createLicensingService(licensingServiceProvider);
			try {
				fInitOperation.setStatus(3);
			} catch (RuntimeException re) {
				fInitOperation.setStatus(4);
				error(LicensingServiceSupport.createResult(re));
			}
			if (licensingService != null) {
				fGetOperation.setStatus(2);
				if (licensingServiceSupport.obtainLicense(licensingService, getProductInfo())) {
					fGetOperation.setStatus(3);
					byte[] licenseBytes = licensingServiceSupport.getObtainedLicenseBytes();
					if (licenseBytes != null) {
						saveLicense(licenseBytes);
					}
				} else {
					fGetOperation.setStatus(4);
					error(licensingServiceSupport.getObtainLicenseResult());
				}
			}
		 } catch (Throwable t) {
			 error(LicensingServiceSupport.getUserMessage(t));
			 return;
		 } finally {
			 if (licensingServiceProvider != null) {
				 licensingServiceProvider.release();
			 }
		 }
	}

	/**
	 * Result should be processed and error message should be displayed to user.
	 * 
	 * @param result    the result to process 
	 */
	protected void error(LicensingServiceResult result) {
		String message = getMessage(result);
		error(message != null ? message : res.getString(encodedStrings[2]));
	}
	
	/**
	 * 
	 * @return message from result, or the processed message if the result is incompatible
	 */
	protected String getMessage(LicensingServiceResult result) {
		final String message;
		if (result.getResult() == 3) {
			message = new StringBuffer().append(res.getString(encodedStrings[6])).append(" ").append(res.getString(encodedStrings[5])).toString();
		} else {
			message = result.getMessage();
		}
		return message;
	}

	/**
	 * Executes the request according to the selected operation on wizard pane.  
	 */
	public void request() {
		switch (getLicensingWizardPane().getSelectedOperation()) 
		{
			case 2: {
				requestEvaluation();
			} break;
			case 3: {
				requestLicenseBySerialNumber();
			} break;
			case 5: {
				requestLicenseFromLS();
			} break;
		}
	}
	
	@Override
	public boolean executeModal() {
		if (fLicenseHost != null) {
			fLicensingServerWizardPane.setLicensingServer(fLicenseHost.getLicensingServiceSupport().getLicensingServerAddress());
		}
		return super.executeModal();
	}


	/**
	 * Name of macro that should be replaced with requested product name. 
	 */
	public static final String MACRO_NAME_PRODUCT = xorToString(toXorChars(""));
	
	/**
	 * Name of macro that should be replaced with user name. 
	 */
	public static final String MACRO_NAME_USER = xorToString(toXorChars(""));

	/**
	 * Name of macro that should be replaced with locale. 
	 */
	public static final String MACRO_NAME_LOCALE = xorToString(toXorChars(""));;


	public static final String MACRO_NAME_HOST = xorToString(toXorChars(""));
	public static final String MACRO_NAME_IP_ADDRESS = xorToString(toXorChars(""));
	public static final String MACRO_NAME_MAC_ADDRESS = xorToString(toXorChars(""));
	public static final String MACRO_NAME_ACTIVATION_KEY = xorToString(toXorChars(""));

	public static final String MACRO_NAME_OS_ARCH = xorToString(toXorChars(""));
	public static final String MACRO_NAME_OS_NAME = xorToString(toXorChars(""));
	public static final String MACRO_NAME_OS_VERSION = xorToString(toXorChars(""));
	public static final String MACRO_NAME_JAVA_VERSION = xorToString(toXorChars(""));
	

	@Override
	public Map getMacroContext() {

		Map result = super.getMacroContext();
		try {
			LicenseHostProContext licenseHostContext = fLicenseHost.getContext();

			result.put(MACRO_NAME_PRODUCT, getProductInfo().getName());
			result.put(MACRO_NAME_USER, licenseHostContext.getUserName());
			result.put(MACRO_NAME_LOCALE, Locale.getDefault().toString());
			result.put(MACRO_NAME_OS_ARCH, System.getProperty(MACRO_NAME_OS_ARCH));
			result.put(MACRO_NAME_OS_NAME, System.getProperty(MACRO_NAME_OS_NAME));
			result.put(MACRO_NAME_OS_VERSION, System.getProperty(MACRO_NAME_OS_VERSION));
			result.put(MACRO_NAME_JAVA_VERSION, System.getProperty(MACRO_NAME_JAVA_VERSION));
			result.put(MACRO_NAME_HOST, licenseHostContext.getHostName());
			result.put(MACRO_NAME_IP_ADDRESS, licenseHostContext.getIPAddress());
			result.put(MACRO_NAME_MAC_ADDRESS, LicenseUtils.toHexString(licenseHostContext.getMACAddress()));

			result.put(MACRO_NAME_ACTIVATION_KEY, fLicenseHost.getActivationLockKey(""));
		} catch (Error | Exception e) {
		}

		return result;
	}

    private final static String[] encodedStrings = new String[] {
            xorToString(toXorChars("")),//0
            xorToString(toXorChars("")),//1
            xorToString(toXorChars("")),//2
            xorToString(toXorChars("")),//3
            xorToString(toXorChars("")),//4
            xorToString(toXorChars("")),//5
            xorToString(toXorChars("")),//6
            xorToString(toXorChars("")),//7
            xorToString(toXorChars("")),//8
            xorToString(toXorChars("")),//9
            xorToString(toXorChars("")),//10
            xorToString(toXorChars("")),//11
    };

    static {
        res = ResourceBundle.getBundle(xorToString(toXorChars("")));
        MSG_UNABLE_TO_GET_EVAL = res.getString(xorToString(toXorChars("")));
        MSG_TRY_AGAIN = res.getString(encodedStrings[5]);
        MSG_UNABLE_TO_GET_EVAL_TRY_AGAIN = new StringBuffer().append(MSG_UNABLE_TO_GET_EVAL).append("\n").append(MSG_TRY_AGAIN).toString();
        MSG_UNABLE_TO_GET_LICENSE_BY_S_N = res.getString(xorToString(toXorChars("")));
        MSG_UNABLE_TO_GET_LICENSE_BY_S_N_TRY_AGAIN = new StringBuffer().append(MSG_UNABLE_TO_GET_LICENSE_BY_S_N).append("\n").append(MSG_TRY_AGAIN).toString();
        MSG_INVALID_S_N = res.getString(xorToString(toXorChars("")));
    }

    // Single-character strings get their only character masked with 0x75; longer ones pass unchanged.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        int len = chars.length;
        if (len < 2) {
            if (len == 0) return chars;
            chars[0] ^= '\u0075';
            return chars;
        }

        return chars;
    }

    // Unmasks every character with a key chosen by its position modulo 5.
    private static String xorToString(char[] value) {
        int len = value.length;

        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                value[i] ^= '\u0003';
                break;
                case 1:
                value[i] ^= '\u007e';
                break;
                case 2:
                value[i] ^= '\u004a';
                break;
                case 3:
                value[i] ^= '\u006e';
                break;
                default:
                value[i] ^= '\u0075';
            }
        }
        return new String(value).intern();
    }
}
