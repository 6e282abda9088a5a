/*
 * Keeps a small encrypted key-value store in a hidden file on external storage, one "key_-_value"
 * line per entry, holding strings, numbers and a list of premium watch faces. Keys are encrypted
 * with AES/ECB and values with AES/CBC, both using the SHA-256 hash of the constructor's password
 * as key, then Base64-encoded. Because the key, IV and ciphers never change, the same plain key
 * always maps to the same stored key, which is what makes lookups work. Each put or remove
 * rewrites the whole file from the in-memory map, while getString, getLong and getInt reload the
 * map from the file first. Without the WRITE_EXTERNAL_STORAGE permission, all file access is
 * skipped and reloads come back empty.
 */
package com.peltera.watchface.mysticspinner.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.peltera.watchface.mysticspinner.data.PremiumWatchFace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PelteraData {
    private final boolean encryptKeys;
    private final String TAG = "PelteraData";
    private Context context;
    private Map<String,String> pelteraMap;
    /**
     * The data file is "." plus the name plus ".den" inside this folder; the leading dot hides it
     * from normal listings.
     */
    private File folderPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "PelteRa/.Data/");
    private File pelteraDataFile;
    private String fileName;

    public PelteraData(Context context, String fileName, String password) throws PelteraDataException {
        encryptKeys = true;
        try {
            // The ciphers must exist before initCiphers because getIv sizes the IV from writer's
            // block size. context must be assigned before initalizeData, which checks the
            // permission through it.
            writer = Cipher.getInstance(TRANSFORMATION);
            reader = Cipher.getInstance(TRANSFORMATION);
            keyWriter = Cipher.getInstance(KEY_TRANSFORMATION);

            this.context = context;
            initCiphers(password);
            initalizeData(fileName);
            this.fileName = fileName;
        } catch (GeneralSecurityException e) {
            throw new PelteraDataException(e);
        } catch (UnsupportedEncodingException e) {
            throw new PelteraDataException(e);
        }
    }

    private void initalizeData(String name){
        pelteraMap = new HashMap<>();
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
            if (!folderPath.exists()) {
                folderPath.mkdirs();
            }
            pelteraDataFile = new File(folderPath, "." + name + ".den");
            readDataFile();
        }
    }

    private void updateData(){
        // Each reload throws away the in-memory map, so entries that were put but never written to
        // the file are lost on the next get.
        pelteraMap = new HashMap<>();
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
            if (!folderPath.exists()) {
                folderPath.mkdirs();
            }
            pelteraDataFile = new File(folderPath, "." + fileName + ".den");
            readDataFile();
        }
    }


    private void readDataFile(){
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && pelteraDataFile.exists()) {
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(pelteraDataFile))) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Base64 output without wrapping never contains "_" or "-", so the separator
                    // cannot appear inside a key or value. A line without the separator throws,
                    // which is caught below; reading stops there and earlier entries are kept.
                    String[] split = line.split("_-_");
                    pelteraMap.put(split[0], split[1]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void writeDataFile(){
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                // FileWriter without append truncates the file, so every write replaces the whole
                // store with the current map.
                FileWriter fileWriter = new FileWriter(pelteraDataFile);
                for (Map.Entry<String,String> entry : pelteraMap.entrySet()){
                    fileWriter.append(entry.getKey()+"_-_"+entry.getValue()+"\n");
                }
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    protected void initCiphers(String secretKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        IvParameterSpec ivSpec = getIv();
        SecretKeySpec secretKeySpec = getSecretKey(secretKey);
        // writer and reader share the same key and IV, so reader can decrypt what writer produces;
        // ECB takes no IV.
        writer.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
        reader.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
        keyWriter.init(Cipher.ENCRYPT_MODE, secretKeySpec);
    }
    protected IvParameterSpec getIv() {
        // AES has a 16-byte block, so the first 16 bytes of the fixed string become the IV.
        byte[] iv = new byte[writer.getBlockSize()];
        System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, writer.getBlockSize());
        return new IvParameterSpec(iv);
    }
    protected SecretKeySpec getSecretKey(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] keyBytes = createKeyBytes(key);
        // The 32-byte SHA-256 digest gives a 256-bit AES key.
        return new SecretKeySpec(keyBytes, TRANSFORMATION);
    }
    protected byte[] createKeyBytes(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(SECRET_KEY_HASH_TRANSFORMATION);
        md.reset();
        byte[] keyBytes = md.digest(key.getBytes(CHARSET));
        return keyBytes;
    }

    public void putString(String key, String value) throws PelteraDataException {

        // The value goes through the CBC cipher and the key through the ECB cipher in toKey; the
        // file is rewritten after each put.
        String encryptedValue = encrypt(value, writer);
        pelteraMap.put(toKey(key), encryptedValue);
        writeDataFile();
    }

    public void putLong(String key, long value) throws PelteraDataException {
        String encryptedValue = encrypt(String.valueOf(value), writer);
        pelteraMap.put(toKey(key),encryptedValue);
        writeDataFile();
    }

    public void putInt(String key, int value) throws PelteraDataException {
        String encryptedValue = encrypt(String.valueOf(value), writer);
        pelteraMap.put(toKey(key),encryptedValue);
        writeDataFile();
    }

    /**
     * Unlike the getters, this checks the in-memory map without reloading it from the file.
     */
    public boolean containsKey(String key){
        return pelteraMap.containsKey(toKey(key));
    }

    public void removeValue(String key){
        pelteraMap.remove(toKey(key));
        writeDataFile();
    }


    public String getString(String key) throws PelteraDataException {
        // Reloading first means values written to the file by another instance are seen.
        updateData();
        if (pelteraMap.containsKey(toKey(key))) {
            return decrypt(pelteraMap.get(toKey(key)));
        }
        return null;
    }

    public Long getLong(String key) throws PelteraDataException {
        updateData();
        try {
            if (pelteraMap.containsKey(toKey(key))) {
                // A missing key gives 0L; a value that fails to decrypt or parse also gives 0L,
                // because PelteraDataException is a RuntimeException and is caught below.
                return Long.parseLong(decrypt(pelteraMap.get(toKey(key))));
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0L;
    }
    public int getInt(String key, int defaultValue) throws PelteraDataException {
        updateData();
        try{
            if (pelteraMap.containsKey(toKey(key))) {
                // Missing, undecryptable or non-numeric values all fall back to defaultValue.
                return Integer.parseInt(decrypt(pelteraMap.get(toKey(key))));
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return defaultValue;
    }


    // Save Premium Watch Face into allowed downloads
    public void putPremiumFace(PremiumWatchFace f){
        // All faces are kept as one encrypted string, with records joined by "_". getPremiumFaces
        // reads each record as comma-separated fields whose first field is the package name and
        // whose third is a number.
        String stringMap = "";
        if (pelteraMap != null) {
            if (pelteraMap.get(toKey("PremiumWatchFaces")) != null) {
                stringMap = decrypt(pelteraMap.get(toKey("PremiumWatchFaces")));
            }
            // Duplicates are detected by substring match on the package name; if it is already
            // present, nothing is written.
            if (!stringMap.contains(f.getPackageName())) {
                // Appending record "B" to an existing "A" stores "A_B".
                String prepend = stringMap.equals("") ? f.toString() : stringMap + "_" + f.toString();
                pelteraMap.put(toKey("PremiumWatchFaces"), encrypt(prepend, writer));
                writeDataFile();
            }
        }
    }
    public void removePremiumWatchFace(String packageName){
        if (pelteraMap != null && pelteraMap.containsKey(toKey("PremiumWatchFaces"))){
            String stringMap = decrypt(pelteraMap.get(toKey("PremiumWatchFaces")));
            if (stringMap.contains(packageName)){
                // Records containing the package name are dropped and the rest are re-joined, each
                // followed by "_", so removing B from "A_B_C" stores "A_C_".
                String[] split = stringMap.split("_");
                StringBuilder sb = new StringBuilder();
                for (String part : split){
                    if (!part.contains(packageName)){
                        sb.append(part+"_");
                    }
                }
                pelteraMap.put(toKey("PremiumWatchFaces"), encrypt(sb.toString(), writer));
                writeDataFile();
            }
        }
    }
    public boolean containsPremiumWatchFace(String packageName){
        if (pelteraMap != null){
            if (pelteraMap.get(toKey("PremiumWatchFaces")) != null){
                // This matches if the package name appears anywhere in the decrypted list, not
                // just as a whole record.
                if (decrypt(pelteraMap.get(toKey("PremiumWatchFaces"))).contains(packageName)){
                    return true;
                }else
                    return false;
            }else
                return false;
        }else
            return false;
    }

    public Map<String,PremiumWatchFace> getPremiumFaces(){
        Map<String,PremiumWatchFace> result = new HashMap<>();
        if (pelteraMap != null && pelteraMap.containsKey(toKey("PremiumWatchFaces"))) {
            String[] split = decrypt(pelteraMap.get(toKey("PremiumWatchFaces"))).split("_");
            for (String part : split){
                // removePremiumWatchFace leaves an empty record behind its "_"
                if (part.isEmpty()) continue;
                String[] wf = part.split(",");
                // A record with fewer than three fields, or a non-numeric third field, throws out
                // of this method.
                result.put(wf[0], new PremiumWatchFace(wf[0], wf[1], Long.parseLong(wf[2])));
            }
        }
        return result;
    }

    public void clear() {
        // Only the in-memory map is emptied; the file keeps its entries until the next put or
        // remove rewrites it, and the next get reloads them.
        pelteraMap.clear();
    }
    private String toKey(String key) {
        // ECB with a fixed key always produces the same output for the same key, so the encrypted
        // key can serve as a stable map key.
        return encrypt(key, keyWriter);
    }
    protected String encrypt(String value, Cipher writer) throws PelteraDataException {
        byte[] secureValue;
        try {
            secureValue = convert(writer, value.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new PelteraDataException(e);
        }
        // NO_WRAP keeps each value on one line, which the line-based file format requires.
        String secureValueEncoded = Base64.encodeToString(secureValue, Base64.NO_WRAP);
        return secureValueEncoded;
    }

    protected String decrypt(String secureValueEncoded) {
        try {
            byte[] secureValue = Base64.decode(secureValueEncoded, Base64.NO_WRAP);
            byte[] value = convert(reader, secureValue);
            // A wrong password or corrupted data makes doFinal fail, and convert rethrows that as
            // PelteraDataException.
            return new String(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new PelteraDataException(e);
        }
    }
    private static byte[] convert(Cipher cipher, byte[] bytes) throws PelteraDataException {
        try {
            // doFinal resets the cipher to its initialised state, so the same instance can be
            // reused for the next value.
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            throw new PelteraDataException(e);
        }
    }
    private static final String CHARSET = "UTF-8";
    private final Cipher writer;
    private final Cipher reader;
    private final Cipher keyWriter;
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String SECRET_KEY_HASH_TRANSFORMATION = "SHA-256";

    /**
     * Being unchecked, this exception can leave encrypt and decrypt without callers having to
     * declare it.
     */
    public static class PelteraDataException extends RuntimeException {
        public PelteraDataException(Throwable e) {
            super(e);
        }
    }
}
