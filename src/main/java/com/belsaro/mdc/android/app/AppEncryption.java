package com.belsaro.mdc.android.app;

import java.io.File;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.io.FileUtils;

public class AppEncryption {


    // Private Constants
    private static final String UNICODE_FORMAT = "UTF8";
    private static final String DESEDE_ENCRYPTION_SCHEME = "DESede";

    // Private Attributes
    private byte[] keyAsBytes;
    private String myEncryptionKey;
    private String myEncryptionScheme;
    private KeySpec myKeySpec;
    private SecretKeyFactory mySecretKeyFactory;
    private Cipher cipher;
    private SecretKey key;


    /**
     * Creates a new instance of the class using the given key.
     *
     */
    public static AppEncryption  getInstance(String encriptionKey) throws Exception{
        return new AppEncryption (encriptionKey);

    }


    /**
     * Private class constructor
     *
     * @param encriptionKey
     * @throws Exception
     */
    private AppEncryption(String encriptionKey) throws Exception{

            myEncryptionKey = encriptionKey;
            myEncryptionScheme = DESEDE_ENCRYPTION_SCHEME;
            keyAsBytes = myEncryptionKey.getBytes(UNICODE_FORMAT);
            myKeySpec = new DESedeKeySpec(keyAsBytes);
            mySecretKeyFactory = SecretKeyFactory.getInstance(myEncryptionScheme);
            cipher = Cipher.getInstance(myEncryptionScheme);
            key = mySecretKeyFactory.generateSecret(myKeySpec);
    }


    /**
     * Method To Encrypt The Data
     *
     * @param plainData
     *            - true data
     * @return byte[] - encrypted data
     *
     */
    public byte[] encrypt(byte[] plainData) {
    	byte[] encryptedData = null;
         try {
              cipher.init(Cipher.ENCRYPT_MODE, key);
              encryptedData = cipher.doFinal(plainData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    /**
     * Method To Decrypt The data read from the file
     *
     * @param file - encrypted file
     * @return byte[] - data decrypted
     * @throws Exception
     * 
     */
    public byte[] decrypt(File file)  throws Exception{
      byte[] encryptedData = FileUtils.readFileToByteArray(file);
      byte[] plainData=null;
      try{
    	  cipher.init(Cipher.DECRYPT_MODE, key);
    	  plainData = cipher.doFinal(encryptedData);
      } catch (Exception e){
    	  e.printStackTrace();
    	  throw e;
      }
      return plainData;
    }

    /**
     * Method To Decrypt The Data
     *
     * @param encryptedData
     * @return byte[]
     *
     */
    public byte[] decrypt(byte[] encryptedData) {
        byte[] plainData=null;
        try{
      	  cipher.init(Cipher.DECRYPT_MODE, key);
      	  plainData = cipher.doFinal(encryptedData);
        } catch (Exception e){
      	  e.printStackTrace();
        }
      return plainData;
    }




}
