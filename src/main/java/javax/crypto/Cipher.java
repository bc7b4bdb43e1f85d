/*
 * Provides a cipher object that picks a CipherSpi from the installed providers for a
 * transformation of the form algorithm or algorithm/mode/padding, and then forwards init, update,
 * doFinal, wrap and unwrap calls to it. getInstance turns the transformation into a list of
 * Transform candidates; each names a service to look up and any mode or padding still to set on
 * the SPI. A cipher created without a named provider may defer the choice: it keeps the first
 * candidate service and the rest of the service iterator, and chooseProvider or chooseAndInit
 * settles on an SPI under lock on first use or at init. Before each SPI init under restricted
 * policy, the key size and parameters are checked against a CryptoPermission and, when one is set,
 * an ExemptionMechanism. Data operations require a successful init in a matching mode, except on
 * NullCipher.
 */
package javax.crypto;

import com.ibm.security.x509.AlgorithmId;

import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

import sun.security.jca.GetInstance;
import sun.security.jca.JCAUtil;
import sun.security.jca.ServiceId;
import sun.security.util.Debug;

public class Cipher
{
   /**
    * Null when debugging for this class is off; every print below is guarded by a null check on
    * it.
    */
   private static final Debug debug;
   /**
    * Message and name text filled in by the static initializer. Code refers to entries only by
    * index, so the indexes must stay aligned with the assignments there.
    */
   private static final String[] STRINGS;
   
/**
 * The four operation modes are contiguous from 1 to 4. checkMode accepts exactly that range, while
 * checkInitialized, wrap and unwrap compare opmode against single values.
 */
public static final int ENCRYPT_MODE  = 1;
    
public static final int DECRYPT_MODE  = 2;

public static final int WRAP_MODE  = 3;

public static final int UNWRAP_MODE  = 4;
    
/**
 * Key type codes for unwrap; any other value is rejected there before the SPI is reached.
 */
public static final int PUBLIC_KEY  = 1;

public static final int PRIVATE_KEY  = 2;

public static final int SECRET_KEY  = 3;
    
/**
 * Set when the SPI is chosen. For a deferred cipher it stays null until chooseProvider or
 * chooseAndInit succeeds, which is why getProvider calls chooseProvider first.
 */
private Provider provider;
    
/**
 * The SPI that every operation forwards to. Null means selection is still pending; after
 * construction it is only ever assigned a selected, configured SPI.
 */
private CipherSpi spi;

private String transformation;

/**
 * Permission that each SPI init is checked against. CryptoAllPermission.INSTANCE short-circuits
 * every checkCryptoPerm overload.
 */
private CryptoPermission cryptoPerm;

/**
 * Exemption mechanism named by cryptoPerm, or null when none applies; isPermitted then also asks
 * it whether the key is allowed.
 */
private ExemptionMechanism exmech;

/**
 * Cleared at the start of each init and set only after the init succeeds, so a failed re-init
 * leaves the cipher unusable until init is retried.
 */
private boolean initialized = false;

/**
 * Mode of the last successful init. It is 0 until then, which fails every mode comparison.
 */
private int opmode = 0;
    
/**
 * First candidate from getInstance: a preconfigured SPI when its support was uncertain, or null
 * when only the service was kept. It is consumed before serviceIterator.
 */
private CipherSpi pendingSpi;
    
/**
 * Service paired with pendingSpi. The selection loops take it first and then null it, so it is
 * tried at most once.
 */
private Provider.Service pendingService;

/**
 * The same iterator getInstance was walking, positioned after pendingService, so candidates
 * already rejected there are not revisited.
 */
private Iterator serviceIterator;

/**
 * Transform candidates from createTransforms. findTransform uses them during deferred selection,
 * and they are dropped once an SPI is chosen.
 */
private List transforms;

/**
 * Guards deferred selection. Only the private deferred constructor creates it; the other
 * constructors set it to null because they fix spi up front, so with a non-null SPI the
 * synchronized blocks are never entered for them.
 */
private final Object lock;
    
/**
 * Lets a subclass supply its own SPI and provider. The provider must pass the
 * JceSecurityManager.INSTANCE.isCallerTrusted check or construction throws, and the permission is
 * fixed to CryptoAllPermission.INSTANCE.
 */
protected Cipher(CipherSpi cipherSpi,
                 Provider provider, String transformation)
    {
        if (!JceSecurityManager.INSTANCE.isCallerTrusted(provider)) {
            throw new NullPointerException();
        }
        this.spi = cipherSpi;
        this.provider = provider;
        this.transformation = transformation;
        this.cryptoPerm = CryptoAllPermission.INSTANCE;
        this.lock = null;
    }

/**
 * Used when the SPI is already chosen. provider is left null for the caller to set, as getInstance
 * with a Provider does right after.
 */
Cipher(CipherSpi cipherSpi, String transformation)
    {
        this.spi = cipherSpi;
        this.transformation = transformation;
        this.cryptoPerm = CryptoAllPermission.INSTANCE;
        this.lock = null;
    }
    
/**
 * Deferred constructor: it holds no SPI yet, only the first candidate and the remaining iterator.
 * cryptoPerm stays null until initCryptoPermission runs during selection.
 */
private Cipher(CipherSpi firstSpi,
                         Provider.Service firstService,
                         Iterator iterator, String transformation,
                         List transforms)
    {
        pendingSpi = firstSpi;
        pendingService = firstService;
        serviceIterator = iterator;
        this.transforms = transforms;
        this.transformation = transformation;
        lock = new Object();
    }

/**
 * Reduces the transformation to the algorithm name used for permission lookups: the text before
 * the first '/', or for a bare name the result of an AlgorithmId lookup when that succeeds. The
 * name is then folded onto NAME_1 or NAME_2 by case-insensitive substring tests, and the NAME_2
 * test runs last, so it wins over NAME_1.
 */
private String normalizeAlgorithm() {
	    int index;
	    String newAlg = null;
	    if ((index = transformation.indexOf('/'))!= -1)
	        newAlg = transformation.substring(0, index);
	    else{
	        newAlg = transformation;
		       if (debug != null) {
	            debug.println(STRINGS[2] + newAlg);
	        } 
	        if (newAlg.indexOf("") != -1){
			        // Any exception from the lookup is swallowed, leaving newAlg as the
			        // transformation itself.
			        try{
				          newAlg = AlgorithmId.get(newAlg).getName();
				          if (debug != null) {
	                    debug.println(STRINGS[1] + newAlg);
	                }
			        }catch (Exception e) {
			            ;
			        }
			    }
	     }
	     // A name containing MATCH_1, MATCH_2 or NAME_1 in any case becomes NAME_1. Upper-casing
	     // with Locale.ENGLISH keeps the test independent of the default locale.
	     if ((newAlg.toUpperCase(Locale.ENGLISH)).indexOf(MATCH_1) != -1
	     	|| (newAlg.toUpperCase(Locale.ENGLISH)).indexOf(MATCH_2) != -1
	     	|| (newAlg.toUpperCase(Locale.ENGLISH)).indexOf(NAME_1) != -1)
	        	newAlg = NAME_1;
	     if ((newAlg.toUpperCase(Locale.ENGLISH)).indexOf(NAME_2) != -1)
	        	newAlg = NAME_2;
	     return newAlg;
    }


/**
 * Splits on '/' into a three-slot array and accepts one part or three, never two or more than
 * three. StringTokenizer skips empty tokens, so "A//B" yields two parts and is rejected, while "A/
 * /B" yields a blank mode that trims to empty.
 */
private static String[] splitTransformation(String transformation)
            throws NoSuchAlgorithmException {

        if (transformation == null) {
            throw new NoSuchAlgorithmException(STRINGS[31]);
        }

        String[] parts = new String[3];
        int count = 0;
        StringTokenizer parser = new StringTokenizer(transformation, "/");

        try {
            // Stops after three tokens; any token left over is caught by the hasMoreTokens test
            // below.
            while (parser.hasMoreTokens() && count < 3) {
                parts[count++] = parser.nextToken().trim();
            }
            // Example: "AES/CBC" gives count 2 and fails, and "AES/CBC/X/Y" stops at 3 with a
            // token left and also fails.
            if (count == 0 || count == 2 || parser.hasMoreTokens()) {
                throw new NoSuchAlgorithmException(STRINGS[29]
                                                   + transformation);
            }
        } catch (NoSuchElementException e) {
            throw new NoSuchAlgorithmException(STRINGS[29]
                                               + transformation);
        }

        // A leading blank part such as " /CBC/X" trims to empty and is rejected here.
        if (parts[0] == null || parts[0].length() == 0) {
	         throw new NoSuchAlgorithmException(STRINGS[30]
                                               + transformation);
        }
        return parts;
    }

 /**
  * Builds the candidate list in the order providers are searched. A bare algorithm gives one
  * Transform with an empty suffix, which findTransform matches against any service name. With a
  * mode or padding, four forms run from most to least specific: the full name; algorithm plus mode
  * with the padding set later; a form joining STRINGS[0] and the padding with the mode set later;
  * and the bare algorithm with both set later.
  */
 private static List createTransforms(String transformation)
            throws NoSuchAlgorithmException {

        String[] parts = splitTransformation(transformation);
        String alg = parts[0];
        String mode = parts[1];
        String pad = parts[2];

        // Blank parts become null, so configure skips them and checkAttribute reports them as
        // supported (2).
        if (mode != null && mode.length() == 0) {
            mode = null;
        }
        if (pad != null && pad.length() == 0) {
            pad = null;
        }
        List list;
        if ((mode == null) && (pad == null)) {
            Transform tr = new Transform(alg, "", null, null);
            list = Collections.singletonList(tr);
        } else { 
            list = new ArrayList(4);
            list.add(new Transform(alg, "/" + mode + "/" + pad,
                                   null, null));
            list.add(new Transform(alg, "/" + mode, null, pad));
            list.add(new Transform(alg, STRINGS[0] + pad,
                                   mode, null));
            list.add(new Transform(alg, "", mode, pad));
        } 
        return list;
    }
    
 /**
  * Returns the first transform, in list order, whose upper-cased suffix ends the upper-cased
  * service algorithm name, or null. Example for "AES/CBC/PKCS5Padding": a service named AES misses
  * "/CBC/PKCS5PADDING" and "/CBC", and the third form needs the padding text at the end. The bare
  * form with suffix "" is returned, so both mode and padding will be set on the SPI.
  */
 private static Transform findTransform(Provider.Service s, List transforms)
 {
    String suffix = s.getAlgorithm().toUpperCase(Locale.ENGLISH);
    for (Iterator t = transforms.iterator(); t.hasNext(); ) {
        Transform tr = (Transform)t.next();
        if (suffix.endsWith(tr.suffix)) {
             return tr;
            }
        }
   return null;
  }

/**
 * Searches every registered provider for the candidate names and returns at the first usable
 * service. A service whose mode and padding attributes both match (2) is kept unopened in a
 * deferred cipher. One with an unknown attribute (1) is instantiated and configured now, so a
 * failure moves on to the next service. The iterator t is handed to the cipher, so later selection
 * resumes after this service.
 */
public static final Cipher getInstance(String transformation)
 			throws NoSuchAlgorithmException, NoSuchPaddingException
    {
	    List transforms = createTransforms(transformation);
        List cipherServices = new ArrayList(transforms.size());
        for (Iterator t = transforms.iterator(); t.hasNext(); ){
            Transform tr = (Transform)t.next();
            cipherServices.add(new ServiceId(STRINGS[21], tr.name));
        }
        List services = GetInstance.getServices(cipherServices);
        Exception failure = null;
	    for (Iterator t = services.iterator(); t.hasNext(); ){
		    Provider.Service s = (Provider.Service)t.next();
		    // Providers that JceSecurity does not allow are skipped here and again during deferred
		    // selection.
		    if (JceSecurity.canUseProvider(s.getProvider()) == false) {
		            continue;
		        }
		    Transform tr = findTransform(s, transforms);
		    if (tr == null) {
		            continue;
		    }
	        int canuse = tr.checkSupport(s);
	        if (canuse == 0) { 
	                continue;
		    }
	        if (canuse == 2){
			        return new Cipher(null, s, t, transformation, transforms);
		    }
	        try {
	                CipherSpi thisSpi = (CipherSpi)s.newInstance(null);
	                tr.configure(thisSpi);
	                return new Cipher(thisSpi, s, t, transformation, transforms);
	        } catch (Exception e) {
	                // Only the last failure is kept, as the cause of the final exception.
	                failure = e;
	         }	
        }   
     // Reached when no service worked. failure stays null when every service was skipped instead
     // of failing.
     throw new NoSuchAlgorithmException
                        (STRINGS[33] + transformation, failure);
    }
    
/**
 * A null or empty name is rejected before lookup, and an unknown name gives
 * NoSuchProviderException rather than NoSuchAlgorithmException.
 */
public static final Cipher getInstance(String transformation,
		String provider)
      throws NoSuchAlgorithmException, NoSuchProviderException,
      NoSuchPaddingException
   {
        if ((provider == null) || (provider.length() == 0)) {
            throw new IllegalArgumentException(STRINGS[12]);
        }
       Provider p = Security.getProvider(provider);
       if (p == null) {
            throw new NoSuchProviderException(STRINGS[13]
                                              + provider);
        }
       return getInstance(transformation, p);
    }

/**
 * Tries the candidates in order within one provider and creates the SPI before returning, so this
 * cipher is not deferred. The provider's verification result is checked once, at the first service
 * found, and a failed verification throws SecurityException instead of trying other candidates. A
 * padding mismatch is remembered so that, when nothing works, the error names the padding rather
 * than the whole transformation.
 */
public static final Cipher getInstance(String transformation,
			Provider provider)
 		throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        if (provider == null){
            throw new IllegalArgumentException(STRINGS[12]);
        }
      Exception failure = null;
	    List transforms = createTransforms(transformation);
	    boolean providerChecked = false;
	    String paddingError = null;
	    for (Iterator t = transforms.iterator(); t.hasNext(); ){
		    Transform tr = (Transform)t.next();
	        Provider.Service s = provider.getService(STRINGS[21], tr.name);
		    if (s == null) {
		            continue;
		    }
		    if (providerChecked == false){
		            Exception ve = JceSecurity.getVerificationResult(provider);
		            if (ve != null) { 
		                String msg = STRINGS[22] +
		                    provider.getName();
		                throw new SecurityException(msg, ve);
		            } else {
		                providerChecked = true;
		            }
		    }
	        if (tr.checkMode(s) == 0) {
	                continue;
		    }
	        // Mode is checked before padding, so only services with an acceptable mode can record
	        // a padding error.
	        if (tr.checkPadding(s) == 0){
			        paddingError = tr.padding;
			        continue;
		    }
	        try {
		        CipherSpi spi = (CipherSpi)s.newInstance(null);
		        tr.configure(spi);
		        // This constructor starts cryptoPerm at CryptoAllPermission.INSTANCE;
		        // initCryptoPermission replaces it once the provider is known.
		        Cipher cipher = new Cipher(spi, transformation);
		        cipher.provider = s.getProvider();
		        cipher.initCryptoPermission();
                return cipher;    
	        } catch (Exception e) {
		            failure = e;
		         }	
	    }   
	// Error precedence: first a NoSuchPaddingException thrown by the last attempt, then a recorded
	// padding mismatch, then a general NoSuchAlgorithmException with the last failure as its
	// cause.
	if (failure instanceof NoSuchPaddingException) {
	        throw (NoSuchPaddingException)failure;
	    }
	    if (paddingError != null){
	        throw new NoSuchPaddingException
		    (STRINGS[19] + paddingError);
	    }
      throw new NoSuchAlgorithmException
        (STRINGS[20] + transformation, failure);
   }

 /**
  * Under unrestricted policy every check is bypassed with CryptoAllPermission.INSTANCE. Otherwise
  * the permission is looked up for the normalized, upper-cased algorithm name, and an
  * ExemptionMechanism is created when the permission names one. A lookup failure propagates and
  * abandons the current selection attempt.
  */
 private void initCryptoPermission() throws NoSuchAlgorithmException{
	    if (!JceSecurity.isRestricted()) {
	        cryptoPerm = CryptoAllPermission.INSTANCE;
	        exmech = null;
	        return;
	    }
	    cryptoPerm = null;
	    exmech = null;
	    String alg = normalizeAlgorithm();
	    alg = alg.toUpperCase(Locale.ENGLISH);
		cryptoPerm = getCryptoPermission(alg);
	    String exmechName = cryptoPerm.getExemptionMechanism();
	    if (exmechName != null) {
	         exmech= ExemptionMechanism.getInstance(exmechName);
	    }
	}

/**
 * Settles the SPI for a deferred cipher without a key, for calls such as getBlockSize, getIV or
 * update that need one. The first check avoids locking once an SPI is chosen; the second, inside
 * the lock, covers another thread having chosen in the meantime. Candidates come from
 * pendingService first and then from the iterator. On success the selection state is dropped, so
 * the early return applies from then on. When all candidates fail, a ProviderException is thrown
 * with the last exception as its cause.
 */
void chooseProvider() {
    if (spi != null) {
        return;
    }
    synchronized (lock) {
        if (spi != null) {
            return;
        }
        // debugCount is shared by all instances. Starting from 10, the trace prints for the first
        // ten deferred selections, with an extra note when w reaches 0 on the tenth.
        if (debug != null) {
            int w = --debugCount;
            if (w >= 0) {
                debug.println(STRINGS[9]);
                if (w == 0) {
                    debug.println(STRINGS[10]);
                }
            new Exception(STRINGS[8]).printStackTrace();
            }
        }
        Exception lastException = null;
	    while ((pendingService != null) || serviceIterator.hasNext() ) {
	        Provider.Service s;
	        CipherSpi thisSpi;
	        if (pendingService != null) {
		        s = pendingService;
		        thisSpi = pendingSpi;
		        pendingService = null;
		        pendingSpi = null;
		        } else {
		            s = (Provider.Service)serviceIterator.next();
		            thisSpi = null;
		        }
	        if (JceSecurity.canUseProvider(s.getProvider()) == false) {
		        continue;
	        }
	        // Unlike chooseAndInit, there is no key yet, so supportsParameter is not consulted.
	        Transform tr = findTransform(s, transforms);
		    if ((tr == null)
		            || (tr.checkSupport(s) == 0)) {
		            continue;
		      }
	            try {
		            if (thisSpi == null) {
		                Object obj = s.newInstance(null);
		                // An object of another type just moves on to the next candidate instead of
		                // failing.
		                if (obj instanceof CipherSpi == false) {
		                    continue;
		                }
		                thisSpi = (CipherSpi)obj;
		            }
	                tr.configure(thisSpi);
	                // Runs before spi is assigned, so if it throws, the candidate is abandoned and
	                // spi stays null.
	                initCryptoPermission();
	                spi = thisSpi;
	                provider = s.getProvider();
	                pendingService = null;
	                serviceIterator = null;
	                transforms = null;
	                return;
	            } catch (Exception e) {
		            lastException = e;
		        }
        }
    ProviderException e = new ProviderException(STRINGS[11]);
        if (lastException != null) {
            e.initCause(lastException);
        }
        throw e;
    }
}

/**
 * Runs the permission check that matches the init variant, then the SPI init. INIT_CERT behaves
 * like INIT_KEY because the certificate has already been reduced to its public key. Any other
 * initType raises AssertionError.
 */
private void initSpi(CipherSpi spi,
				int initType,
				int opmode,
				Key key,
				AlgorithmParameterSpec paramSpec,
				AlgorithmParameters params,
                SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        switch (initType) {
        case INIT_KEY:
	        checkCryptoPerm(spi, key);
	        spi.engineInit(opmode, key, random);
	        break;
        case INIT_SPEC:
	        checkCryptoPerm(spi, key, paramSpec);
	        spi.engineInit(opmode, key, paramSpec, random);
	        break;
        case INIT_PARAMS:
	        checkCryptoPerm(spi, key, params);
	        spi.engineInit(opmode, key, params, random);
	        break;
        case INIT_CERT:
        	checkCryptoPerm(spi, key);
	        spi.engineInit(opmode, key, random);
	        break;
        default:
	        throw new AssertionError(STRINGS[28] + initType);
        }
    }
    
/**
 * Chooses the SPI by actually initializing it with the key, so a provider that rejects the key or
 * parameters is passed over for the next one. If another thread has already chosen, it simply
 * initializes that SPI. Unlike chooseProvider, it filters on supportsParameter(key) and keeps the
 * first exception rather than the last. It rethrows that exception with its own type when it is an
 * InvalidKeyException, InvalidAlgorithmParameterException or RuntimeException.
 */
private void chooseAndInit(int initType,
				int opmode,
                Key key,
                AlgorithmParameterSpec paramSpec,
                AlgorithmParameters params,
                SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
            synchronized (lock) {
                if (spi != null) {
                        initSpi(spi, initType, opmode, key, paramSpec,
                                params, random);
                    return;    
                }
		        Exception lastException = null; 
	            while ((pendingService != null) || serviceIterator.hasNext() ) {
	                Provider.Service s;
	                CipherSpi thisSpi;
	                if (pendingService != null) {
		                s = pendingService;
		                thisSpi = pendingSpi;
		                pendingService = null;
		                pendingSpi = null;
	                } else {
		                s = (Provider.Service)serviceIterator.next();
		                thisSpi = null;
	                }
		        // Services that declare they cannot take this key are skipped without being
		        // instantiated.
		        if (s.supportsParameter(key) == false) {
		                continue;
		            }
		        if (JceSecurity.canUseProvider(s.getProvider()) == false) {
		                continue;
		        }
		        Transform tr = findTransform(s, transforms);
		        if ((tr == null)
		            || (tr.checkSupport(s) == 0)) {
		                continue;
		            }
	                try {
		            if (thisSpi == null) {
			                thisSpi = (CipherSpi)s.newInstance(null);
			            }
	                tr.configure(thisSpi);
	                initCryptoPermission();
	                // Initialized before spi is published, so a candidate whose init throws leaves
	                // the cipher still unselected.
	                initSpi(thisSpi, initType, opmode, key, paramSpec,
		               params, random);
	                provider = s.getProvider();
	                spi = thisSpi;
	                pendingService = null;
	                serviceIterator = null;
	                transforms = null;
	                return;
	            } catch (Exception e) {
		            if (lastException == null) {
		                lastException = e;
		            }
		        }
    	}
        if (lastException instanceof InvalidKeyException) {
	        throw (InvalidKeyException)lastException;
	    } 
	    if (lastException instanceof InvalidAlgorithmParameterException) {
	        throw (InvalidAlgorithmParameterException)lastException;
	    }
	    if (lastException instanceof RuntimeException) {
	        throw (RuntimeException)lastException;
	    }
	    // Fallback when no candidate threw a rethrowable exception, including when none was tried
	    // at all. A null key is reported with STRINGS[6] in place of a class name.
	    String kName = (key != null) ? key.getClass().getName() : STRINGS[6];
        throw new InvalidKeyException(STRINGS[7] + kName,
                                      lastException);
        }
    }

/**
 * Forces provider selection, so on a deferred cipher this can throw ProviderException.
 */
public final Provider getProvider() {
        chooseProvider();
        return this.provider;
    }

/**
 * Returns the transformation exactly as passed to getInstance, not the normalized name.
 */
public final String getAlgorithm() {
        return this.transformation;
    }

public final int getBlockSize() {
        chooseProvider();
        return spi.engineGetBlockSize();
    }


/**
 * Needs a completed init except on NullCipher, and a negative length is rejected before the SPI is
 * asked.
 */
public final int getOutputSize(int inputLen) {
        if (!initialized && !(this instanceof NullCipher)) {
            throw new IllegalStateException(STRINGS[5]);
        }
        if (inputLen < 0) {
            throw new IllegalArgumentException(STRINGS[15]);
        }
        chooseProvider();
        return spi.engineGetOutputSize(inputLen);
    }

public final byte[] getIV() {
        chooseProvider();
        return spi.engineGetIV();
    }

public final AlgorithmParameters getParameters() {
        chooseProvider();
        return spi.engineGetParameters();
    }

 /**
  * Selection runs first because exmech is only set by initCryptoPermission during selection and is
  * null before that.
  */
 public final ExemptionMechanism getExemptionMechanism() {
      chooseProvider();
      return exmech;
    }

 /**
  * Key-only check, used by the key and certificate init paths: the SPI's current parameters,
  * converted by getParameterSpec, are checked together with the key. A conversion error becomes
  * InvalidKeyException because these init variants declare no parameter exception.
  */
 private void checkCryptoPerm(CipherSpi spi, Key key)
                throws InvalidKeyException {
        if (cryptoPerm == CryptoAllPermission.INSTANCE) {
            return;
        }
        AlgorithmParameterSpec params;
        try {
            params = getParameterSpec(spi.engineGetParameters());
        } catch (InvalidParameterSpecException ipse) {
            throw new InvalidKeyException(STRINGS[17]);
        }
        if (!isPermitted(spi, key, params)) {
            throw new InvalidKeyException(STRINGS[18]);
        }
    }

 /**
  * Checks the key alone first and then the key with parameters, so the exception type tells which
  * part exceeds the permission. Null parameters skip the second check.
  */
 private void checkCryptoPerm(CipherSpi spi, Key key,
				AlgorithmParameterSpec params)
				throws InvalidKeyException, 
				InvalidAlgorithmParameterException {
        if (cryptoPerm == CryptoAllPermission.INSTANCE) {
            return;
        }
        if (!isPermitted(spi, key, null)) {
            throw new InvalidKeyException(STRINGS[35]);
        }
        if (params != null) {
            if (!isPermitted(spi, key, params)) {
                throw new InvalidAlgorithmParameterException
                    (STRINGS[34]);
            }
        }
    }

/**
 * Converts AlgorithmParameters to a spec and reuses the spec overload. A conversion error is
 * reported as InvalidAlgorithmParameterException.
 */
private void checkCryptoPerm(CipherSpi spi, Key key, AlgorithmParameters params)
			    throws InvalidKeyException,
                InvalidAlgorithmParameterException {
       if (cryptoPerm == CryptoAllPermission.INSTANCE) {
            return;
        }
        AlgorithmParameterSpec pSpec;
        try {
            pSpec = getParameterSpec(params);
        } catch (InvalidParameterSpecException ipse) {
            throw new InvalidAlgorithmParameterException
                (STRINGS[24]);
        }
        checkCryptoPerm(spi, key, pSpec);          
    }

/**
 * Builds a CryptoPermission from the normalized algorithm, the key size the SPI reports for this
 * key, the spec and the exemption mechanism name, and requires cryptoPerm to imply it. When an
 * exemption mechanism is set, it must also allow the key; its exception is treated as a denial
 * rather than propagated.
 */
private boolean isPermitted(CipherSpi spi, Key key,
				AlgorithmParameterSpec pSpec)
				throws InvalidKeyException {
        String exmechName = cryptoPerm.getExemptionMechanism();
        int keySize = spi.engineGetKeySize(key);
        String alg = normalizeAlgorithm();
        CryptoPermission checkPerm = new CryptoPermission(alg,
            			keySize, pSpec, exmechName);
        if (!cryptoPerm.implies(checkPerm)) {
            if (debug != null) {
                debug.println(STRINGS[41]);
                debug.println(STRINGS[45] + cryptoPerm);
                debug.println(STRINGS[43] + checkPerm);
            }
            return false;
        }
        if (exmech == null) {
            return true;
        }
        try {
            if (exmech.isCryptoAllowed(key)) {
                return true;
            } else {
                if (debug != null) {
                    debug.println(exmech.getName() + STRINGS[42]);
                }  
                return false;
            }
        } catch (ExemptionMechanismException eme) {
            if (debug != null) {
                debug.println(STRINGS[44] + exmech.getName() + STRINGS[46]);
		       eme.printStackTrace();
            }
            return false;
        }
    }
    
/**
 * Example: opmode 0 or 5 fails, while 1 to 4 pass.
 */
private static void checkMode(int opmode) {
        if (opmode < ENCRYPT_MODE || opmode > UNWRAP_MODE) {
            throw new InvalidParameterException(STRINGS[23]);
        }
    }

/**
 * Uses the default SecureRandom from JCAUtil.
 */
public final void init(int opmode, Key key)
                throws InvalidKeyException {
        init(opmode, key, JCAUtil.getSecureRandom());
    }

/**
 * With an SPI already fixed, the permission check runs against it directly; otherwise selection
 * and init happen together. An InvalidAlgorithmParameterException from selection is wrapped as
 * InvalidKeyException, since this overload declares only that.
 */
public final void init(int opmode, Key key, SecureRandom random)
                throws InvalidKeyException {
        // Reset first, so a failure below leaves the cipher marked uninitialized.
        initialized = false;
        checkMode(opmode);
        if (spi != null) {
            checkCryptoPerm(spi, key);
            spi.engineInit(opmode, key, random);
        } else {
            try {
                chooseAndInit(INIT_KEY, opmode, key, null, null, random);
            } catch (InvalidAlgorithmParameterException ex) {
                throw new InvalidKeyException(ex);
            }
        }
        // Reached only when init did not throw.
        initialized = true;
        this.opmode = opmode;
    }

public final void init(int opmode, Key key, AlgorithmParameterSpec params)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
        init(opmode, key, params, JCAUtil.getSecureRandom());
    }

/**
 * Same sequence as the key-only init, with the spec checked and passed to the SPI. Selection
 * exceptions are not wrapped here because both types are declared.
 */
public final void init(int opmode, Key key, AlgorithmParameterSpec params,
                          SecureRandom random) throws InvalidKeyException,
                         InvalidAlgorithmParameterException {
        initialized = false;
        checkMode(opmode);
        if (spi != null) {
            checkCryptoPerm(spi, key, params);
            spi.engineInit(opmode, key, params, random);
        } else {
            chooseAndInit(INIT_SPEC, opmode, key, params, null, random);
        }
        initialized = true;
        this.opmode = opmode;
    }

public final void init(int opmode, Key key, AlgorithmParameters params)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
        init(opmode, key, params, JCAUtil.getSecureRandom());
    }

public final void init(int opmode, Key key, AlgorithmParameters params,
                          SecureRandom random) throws InvalidKeyException,
                         InvalidAlgorithmParameterException {
        initialized = false;
        checkMode(opmode);
        if (spi != null) {
            checkCryptoPerm(spi, key, params);
            spi.engineInit(opmode, key, params, random);
        } else {
            chooseAndInit(INIT_PARAMS, opmode, key, null, params, random);
        }
        initialized = true;
        this.opmode = opmode;
    }

public final void init(int opmode, Certificate certificate)
                throws InvalidKeyException {
        init(opmode, certificate, JCAUtil.getSecureRandom());
    }

/**
 * Applies the key usage extension only for an X509Certificate that lists KEY_USAGE_OID among its
 * critical extensions. ENCRYPT_MODE then needs bit 3 (dataEncipherment) and WRAP_MODE needs bit 2
 * (keyEncipherment). A shorter array or an absent extension lets the call through, and
 * DECRYPT_MODE and UNWRAP_MODE are not checked here.
 */
public final void init(int opmode, Certificate certificate, SecureRandom random)
                throws InvalidKeyException {
        initialized = false;
        checkMode(opmode);

        boolean checkCert = true;

        if (!(certificate instanceof java.security.cert.X509Certificate)) {
            checkCert = false;
        } else {
            java.security.cert.X509Certificate cert =
                        (java.security.cert.X509Certificate) certificate;
            Set ce = cert.getCriticalExtensionOIDs();
            if (ce == null || ce.isEmpty()) {
                checkCert = false;
            } else {
                if (!ce.contains(KEY_USAGE_OID)) { 
                    checkCert = false;
                }
            }                
        } 
        if (checkCert) {
            java.security.cert.X509Certificate xcert =
                        (java.security.cert.X509Certificate) certificate;
	        boolean[] keyUsageInfo = xcert.getKeyUsage();
            // Example: opmode 1 with keyUsageInfo[3] false throws; with opmode 3, only index 2 is
            // read.
            if ((keyUsageInfo != null)
		       	&& (((opmode == ENCRYPT_MODE)
			&& (keyUsageInfo.length > 3)
			&& (keyUsageInfo[3] == false) )
			|| ((opmode == WRAP_MODE)
			&& (keyUsageInfo.length > 2)
			&& (keyUsageInfo[2] == false) ))) {
                throw new InvalidKeyException(STRINGS[16]);
            }
        }

        // A null certificate is not an X509Certificate, so it skips the usage check and reaches
        // init with a null key.
        PublicKey key = (certificate == null) ? null : certificate.getPublicKey();

        if (spi != null) {
            checkCryptoPerm(spi, key);
            spi.engineInit(opmode, key, random);
        } else {
            try {
                chooseAndInit(INIT_CERT, opmode, key, null, null, random);
            } catch (InvalidAlgorithmParameterException ex) {
                throw new InvalidKeyException(ex);
            }
        }
        initialized = true;
        this.opmode = opmode;
    }

/**
 * update and doFinal accept only ENCRYPT_MODE or DECRYPT_MODE, so a cipher initialized for
 * wrapping must use wrap or unwrap. NullCipher skips both checks.
 */
private void checkInitialized() {
        if (!(this instanceof NullCipher)) {
            if (!initialized) {
                throw new IllegalStateException(STRINGS[5]);
            }
            if (opmode != ENCRYPT_MODE && opmode != DECRYPT_MODE) {
                throw new IllegalStateException
			(STRINGS[40]);
            }
        }
    }

/**
 * True when the slice from off of length len does not fit in the array. Example: with length 10,
 * off 8 and len 3, 3 > 2, so the slice is invalid; off 10 with len 0 is valid and empty. The null
 * test comes first, so in.length is never read on null.
 */
private boolean isInvalidRange(byte[] in, int off, int len)
    {
	    return (in == null)
	        || (off < 0)
	        || (len > in.length - off)
	        || (len < 0)
	        || ((in.length - off) < 0);
 		    }

/**
 * A null array is rejected, but empty input returns null without calling the SPI.
 */
public final byte[] update(byte[] input) {
        checkInitialized();
        if (input == null) {
            throw new IllegalArgumentException(STRINGS[32]);
        }
        chooseProvider();
        if (input.length == 0) {
            return null;
        }
        return spi.engineUpdate(input, 0, input.length);
    }

public final byte[] update(byte[] input, int inputOffset, int inputLen) {
        checkInitialized();
        if (isInvalidRange(input, inputOffset, inputLen)) {
            throw new IllegalArgumentException(STRINGS[14]);
        }
        chooseProvider();
        if (inputLen == 0) {
            return null;
        }
        return spi.engineUpdate(input, inputOffset, inputLen);
    }

/**
 * Output is written starting at index 0, and empty input returns 0 without touching output.
 */
public final int update(byte[] input, int inputOffset, int inputLen,
                               byte[] output) throws ShortBufferException {
        checkInitialized();
        if (isInvalidRange(input, inputOffset, inputLen)) {
            throw new IllegalArgumentException(STRINGS[14]);
        }
        chooseProvider();
        if (inputLen == 0) {
            return 0;
        }
        return spi.engineUpdate(input, inputOffset, inputLen, output, 0);
    }

/**
 * Only the input range and a negative offset are validated here. The output array and its
 * remaining space are left to the SPI, which may throw ShortBufferException.
 */
public final int update(byte[] input, int inputOffset, int inputLen,
                           byte[] output, int outputOffset)
                        throws ShortBufferException {
        checkInitialized();
        if (isInvalidRange(input, inputOffset, inputLen)
            || outputOffset < 0) {
            throw new IllegalArgumentException(STRINGS[14]);
        }
        chooseProvider();
        if (inputLen == 0) {
            return 0;
        }
        return spi.engineUpdate(input, inputOffset, inputLen, output,
                                     outputOffset);
    }

/**
 * The two buffers must be distinct objects and the output writable; these checks run in that order
 * before the SPI sees them.
 */
public final int update(ByteBuffer input, ByteBuffer output)
            throws ShortBufferException {
        checkInitialized();
        if ((input == null) || (output == null)) {
            throw new IllegalArgumentException(STRINGS[27]);
        }
        if (input == output) {
            throw new IllegalArgumentException(STRINGS[26]);
        }
        if (output.isReadOnly()) {
            throw new ReadOnlyBufferException();
        }
        chooseProvider();
        return spi.engineUpdate(input, output);
    }

/**
 * Finishes with no further input, passing a null array and zero length to the SPI.
 */
public final byte[] doFinal() throws IllegalBlockSizeException,
                BadPaddingException {
        checkInitialized();
        chooseProvider();
        return spi.engineDoFinal(null, 0, 0);
    }
    
/**
 * Unlike update, output is checked for null here, along with a negative offset.
 */
public final int doFinal(byte[] output, int outputOffset)
                            throws IllegalBlockSizeException,
                            ShortBufferException, BadPaddingException {
        checkInitialized();
        if (output == null || outputOffset < 0) {
            throw new IllegalArgumentException
                (STRINGS[14]);
        }
        chooseProvider();
        return spi.engineDoFinal(null, 0, 0, output, outputOffset);
    }

/**
 * A null array is rejected, but an empty one still goes to the SPI so any buffered data is
 * finished.
 */
public final byte[] doFinal(byte[] input) throws IllegalBlockSizeException,
                 BadPaddingException {
        checkInitialized();
        if (input == null) {
            throw new IllegalArgumentException(STRINGS[32]);
        }
        chooseProvider();
        return spi.engineDoFinal(input, 0, input.length);
    }

public final byte[] doFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException {
        checkInitialized();
        if (isInvalidRange(input, inputOffset, inputLen)) {
            throw new IllegalArgumentException(STRINGS[14]);
        }
        chooseProvider();
        return spi.engineDoFinal(input, inputOffset, inputLen);
    }

/**
 * Writes from index 0 of output; output itself is not validated here.
 */
public final int doFinal(byte[] input, int inputOffset, int inputLen,
                                byte[] output)
            throws ShortBufferException, IllegalBlockSizeException,
            BadPaddingException {
        checkInitialized();
        if (isInvalidRange(input, inputOffset, inputLen)) {
            throw new IllegalArgumentException(STRINGS[14]);
        }
        chooseProvider();
        return spi.engineDoFinal(input, inputOffset, inputLen,
                                      output, 0);
    }

public final int doFinal(byte[] input, int inputOffset, int inputLen,
                            byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException,
                    BadPaddingException {
        checkInitialized();
        if (isInvalidRange(input, inputOffset, inputLen)
            || outputOffset < 0) {
            throw new IllegalArgumentException(STRINGS[14]);
        }
        chooseProvider();
        return spi.engineDoFinal(input, inputOffset, inputLen,
                                      output, outputOffset);
    }

public final int doFinal(ByteBuffer input, ByteBuffer output)
            throws ShortBufferException, IllegalBlockSizeException,
            BadPaddingException {
        checkInitialized();
        if ((input == null) || (output == null)) {
            throw new IllegalArgumentException (STRINGS[27]);
        }
        if (input == output) {
            throw new IllegalArgumentException
                (STRINGS[26]);
        }
        if (output.isReadOnly()) {
            throw new ReadOnlyBufferException();
        }
        chooseProvider();
        return spi.engineDoFinal(input, output);
    }

/**
 * Only WRAP_MODE is accepted, so a cipher initialized for encryption cannot wrap; NullCipher
 * bypasses the checks.
 */
public final byte[] wrap(Key key)
            throws IllegalBlockSizeException, InvalidKeyException {
        if (!(this instanceof NullCipher)) {
            if (!initialized) {
                throw new IllegalStateException(STRINGS[5]);
            }
            if (opmode != WRAP_MODE) {
                throw new IllegalStateException
			(STRINGS[25]);
            }
        }
        chooseProvider();
        return spi.engineWrap(key);
    }
    
/**
 * Requires UNWRAP_MODE and a key type of PUBLIC_KEY, PRIVATE_KEY or SECRET_KEY. The state check
 * comes before the type check, so an uninitialized cipher reports its state first.
 */
public final Key unwrap(byte[] wrappedKey,
                               String wrappedKeyAlgorithm,
                               int wrappedKeyType)
            throws InvalidKeyException, NoSuchAlgorithmException {
        if (!(this instanceof NullCipher)) {
            if (!initialized) {
                throw new IllegalStateException(STRINGS[5]);
            }
            if (opmode != UNWRAP_MODE) {
                throw new IllegalStateException
			(STRINGS[4]);
            }
        }
        if ((wrappedKeyType != SECRET_KEY) &&
		(wrappedKeyType != PRIVATE_KEY) &&
		(wrappedKeyType != PUBLIC_KEY)) {
            throw new InvalidParameterException
		(STRINGS[3]);
        }
        chooseProvider();
        return spi.engineUnwrap(wrappedKey,
                                      wrappedKeyAlgorithm,
                                      wrappedKeyType);
    }
    
/**
 * Picks the spec class by the parameters' algorithm: exact matches against STRINGS[37] and
 * STRINGS[39], then prefix matches against STRINGS[38] and STRINGS[36] on the upper-cased name.
 * Any other algorithm, or null params, yields null, which is passed on as a null spec.
 */
private AlgorithmParameterSpec getParameterSpec(AlgorithmParameters params)
	throws InvalidParameterSpecException {
        if (params == null) {
            return null;
        }
        String alg = params.getAlgorithm().toUpperCase(Locale.ENGLISH);

        if (alg.equalsIgnoreCase(STRINGS[37])) {
            return params.getParameterSpec(RC2ParameterSpec.class);
        } else if (alg.equalsIgnoreCase(STRINGS[39])) {
            return params.getParameterSpec(RC5ParameterSpec.class);
        } else if (alg.startsWith(STRINGS[38]))
           {
            return params.getParameterSpec(PBEParameterSpec.class);
        }else if (alg.startsWith(STRINGS[36]))
           {
	        return params.getParameterSpec(IvParameterSpec.class);
        }else {
            return null;
        }
    }

/**
 * Only the algorithm part of the transformation is used. A malformed string still fails
 * splitTransformation with NoSuchAlgorithmException, and null throws NullPointerException first.
 */
private static CryptoPermission getCryptoPermission(String transformation)
        	throws NullPointerException, NoSuchAlgorithmException {
		if (transformation == null) {
		    throw new NullPointerException();
	    }
        String[] parts = splitTransformation(transformation);
        String alg = parts[0];
    	return JceSecurityManager.INSTANCE.getCryptoPermission(alg);
    }

/**
 * Static query usable without an instance. It reports the policy's key size limit for the
 * algorithm without consulting the restricted flag that initCryptoPermission checks.
 */
public static final int getMaxAllowedKeyLength(String transformation)
        throws NoSuchAlgorithmException {
        return getCryptoPermission(transformation).getMaxKeySize();
    }

public static final AlgorithmParameterSpec getMaxAllowedParameterSpec(String transformation)
		throws NoSuchAlgorithmException {
        return getCryptoPermission(transformation).getAlgorithmParameterSpec();
    }

// A single-character string gets its first char masked with 0x44 before the cyclic XOR pass.
private static char[] maskToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x44);
        }
        return chars;
    }

/**
 * Applies the XOR key cycle by position: index i uses entry i % 5, so index 7 uses the third
 * entry. The array is modified in place, and the result is interned so identical constants share
 * one String instance.
 */
private static String unmaskToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ new int[]
					{16, 93, 44, 3, 68}[i % 5]);
        }
        return new String(chars).intern();
    }
    
private static final String CONST_S;
private static final String CONST_T;
/**
 * NAME_1, NAME_2, MATCH_1 and MATCH_2 are used by normalizeAlgorithm to fold algorithm names.
 */
private static final String NAME_1;
/**
 * Compared against a certificate's critical extensions before its key usage bits are read.
 */
private static final String KEY_USAGE_OID;
private static final String MATCH_2;
private static final String NAME_2;
private static final String MATCH_1;
   
 	/**
 	 * Indexes into Transform.ATTRIBUTES; they must match the order in which its static block fills
 	 * the array.
 	 */
 	private static final int PADDINGS_ATTR = 0;
 	private static final int MODES_ATTR = 1;
 	
/**
 * Remaining debug traces for deferred selection, counted down across all instances.
 */
private static int debugCount = 10;

/**
 * Selectors that tell initSpi which checkCryptoPerm overload and engineInit variant to use.
 */
private static final int INIT_KEY = 1;
private static final int INIT_SPEC = 2;
private static final int INIT_PARAMS = 3;
private static final int INIT_CERT = 4;

    static {
        // Every constant above is assigned here. debug is created last because it needs
        // STRINGS[21] already in place.
        String[] strings = new String[47];
        CONST_S = unmaskToString(maskToChars(""));
        CONST_T = unmaskToString(maskToChars(""));
        NAME_1 = unmaskToString(maskToChars("T\030\u007fF\000U"));
        KEY_USAGE_OID = unmaskToString(maskToChars("\"s\031-v)s\0356"));
        MATCH_2 = unmaskToString(maskToChars("#\031iP"));
        NAME_2 = unmaskToString(maskToChars("B\016m"));
        MATCH_1 = unmaskToString(maskToChars("D\017eS\010U\031iP"));
        strings[0] = unmaskToString(maskToChars("?r"));
        strings[1] = unmaskToString(maskToChars(""));
        strings[2] = unmaskToString(maskToChars(""));
        strings[3] = unmaskToString(maskToChars(""));
        strings[4] = unmaskToString(maskToChars(""));
        strings[5] = unmaskToString(maskToChars(""));
        strings[6] = unmaskToString(maskToChars(""));
        strings[7] = unmaskToString(maskToChars(""));
        strings[8] = unmaskToString(maskToChars(""));
        strings[9] = unmaskToString(maskToChars(""));
        strings[10] = unmaskToString(maskToChars(""));
        strings[11] = unmaskToString(maskToChars(""));
        strings[12] = unmaskToString(maskToChars(""));
        strings[13] = unmaskToString(maskToChars(""));
        strings[14] = unmaskToString(maskToChars(""));
        strings[15] = unmaskToString(maskToChars(""));
        strings[16] = unmaskToString(maskToChars(""));
        strings[17] = unmaskToString(maskToChars(""));
        strings[18] = unmaskToString(maskToChars(""));
        strings[19] = unmaskToString(maskToChars(""));
        strings[20] = unmaskToString(maskToChars(""));
        // STRINGS[21] is the service type passed to provider lookups, and it is also the second
        // argument of Debug.getInstance.
        strings[21] = unmaskToString(maskToChars("S4\\k!b"));
        strings[22] = unmaskToString(maskToChars(""));
        strings[23] = unmaskToString(maskToChars(""));
        strings[24] = unmaskToString(maskToChars(""));
        strings[25] = unmaskToString(maskToChars(""));
        strings[26] = unmaskToString(maskToChars(""));
        strings[27] = unmaskToString(maskToChars(""));
        strings[28] = unmaskToString(maskToChars(""));
        strings[29] = unmaskToString(maskToChars(""));
        strings[30] = unmaskToString(maskToChars(""));
        strings[31] = unmaskToString(maskToChars(""));
        strings[32] = unmaskToString(maskToChars(""));
        strings[33] = unmaskToString(maskToChars(""));
        strings[34] = unmaskToString(maskToChars(""));
        strings[35] = unmaskToString(maskToChars(""));
        strings[36] = unmaskToString(maskToChars("T\030\u007f"));
        strings[37] = unmaskToString(maskToChars("B\036\036"));
        strings[38] = unmaskToString(maskToChars("@\037i"));
        strings[39] = unmaskToString(maskToChars("B\036\031"));
        strings[40] = unmaskToString(maskToChars(""));
        strings[41] = unmaskToString(maskToChars(""));
        strings[42] = unmaskToString(maskToChars(""));
        strings[43] = unmaskToString(maskToChars(""));
        strings[44] = unmaskToString(maskToChars(""));
        strings[45] = unmaskToString(maskToChars(""));
        strings[46] = unmaskToString(maskToChars(""));
        STRINGS = strings;
        debug = Debug.getInstance(
 			unmaskToString(maskToChars("z>M")), STRINGS[21]);
    }

    /**
     * One candidate way to obtain a transformation from a provider: the service name to look up,
     * plus the mode and padding still to set on the SPI after instantiation.
     */
    private static class Transform {
        
        /**
         * Lookup key passed to providers: the algorithm followed by the suffix.
         */
        final String name; 
        /**
         * Upper-cased for case-insensitive endsWith matching in findTransform.
         */
        final String suffix;
        /**
         * Null when the service name already covers the mode, so configure sets nothing.
         */
        final String mode;
        final String padding;
        private static final String[] ATTRIBUTES;
        
        /**
         * Compiled patterns keyed by attribute text and shared across all services, wrapped in a
         * synchronized map so concurrent callers can share it.
         */
        private static final Map patterns = Collections.synchronizedMap(new HashMap());
        static {
        	// Builds the two attribute names with a five-value XOR cycle, padding name first to
        	// match PADDINGS_ATTR = 0.
        	char[] tempArray = ":\0176c\020\033\016#w/\010\036\"z\021\016\011".toCharArray();
  		    for (int i = 0; i < tempArray.length; i++) {
                tempArray[i] = (char) (tempArray[i] ^ new int[] 
					{105, 122, 70, 19, 127}[i%5]);
            }
        	String paddingsAttr = new String(tempArray).intern();
        	tempArray = ":\0176c\020\033\016#w2\006\036#`".toCharArray();
  		    for (int i = 0; i < tempArray.length; i++) {
                tempArray[i] = (char) (tempArray[i] ^ new int[] 
					{105, 122, 70, 19, 127}[i%5]);
            }
        	String modesAttr = new String(tempArray).intern();
            ATTRIBUTES = new String[] {
                paddingsAttr,
                modesAttr
            };
        }

        Transform(String alg, String suffix, String mode, String padding) {
            this.name = alg + suffix;
            this.suffix = suffix.toUpperCase(Locale.ENGLISH);
            this.mode = mode;
            this.padding = padding;
        }
        
        /**
         * Sets the mode before the padding. An exception propagates, and every caller catches it
         * and moves to its next candidate.
         */
        void configure(CipherSpi spi)
                throws NoSuchAlgorithmException, NoSuchPaddingException {
		    if (mode != null) {
                spi.engineSetMode(mode);
		    }
		    if (padding != null) {
                spi.engineSetPadding(padding);
		    }
        }
    
        /**
         * Combines the mode and padding results, returning a mode result of 0 without checking
         * padding. Example: mode 2 and padding 1 give 1, which getInstance treats as uncertain and
         * tests by instantiating.
         */
        int checkSupport(Provider.Service s) {
            int canMode = checkMode(s);
            if (canMode == 0) {
                return canMode;
		    }
	        return Math.min(canMode, checkPadding(s));
        }
            
        int checkMode(Provider.Service s) {
            return checkAttribute(s, ATTRIBUTES[MODES_ATTR], mode);
        }    

        int checkPadding(Provider.Service s) {
            return checkAttribute(s, ATTRIBUTES[PADDINGS_ATTR], padding);
        }
      
       // 2 = supported, 1 = unknown (no attribute), 0 = not supported
       private static int checkAttribute(Provider.Service s, String name,
				String value) {
		    // A null value means nothing is required, so any service passes.
		    if (value == null) {
		        return 2;
		    } 
	        // An absent attribute means the service declares nothing, so the answer is uncertain
	        // rather than no.
	        String attrValue = s.getAttribute(name);
            if (attrValue == null) {
		           return 1;
	        }
	        if (matches(attrValue, value)) {
	            return 2;
	        } else {
	            return 0;
	        }
        }
    
        /**
         * The attribute is a regular expression matched against the whole upper-cased value, not a
         * substring; for example, "CBC|ECB" matches mode "cbc" but not "CBC8". On a cache miss the
         * pattern is compiled and stored; two threads racing here both compile it, and one put
         * replaces the other with an equal pattern.
         */
        private static boolean matches(String pattern, String value) {
            Pattern p = (Pattern) patterns.get(pattern);
            if (p == null) {
                p = Pattern.compile(pattern);
                patterns.put(pattern, p);
            }
            return p.matcher(value.toUpperCase(Locale.ENGLISH)).matches();
	}
}
}
