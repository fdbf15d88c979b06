/*
 * Groups several separate ways to obscure, encrypt and encode data; the only shared state is the
 * static keyPadding read by buildKey. The instance XOR path gzips bytes and XORs them with a key
 * derived from a salt, then undoes both steps in reverse order. The instance AES path derives keys
 * from seeds, seals Serializable objects with a Cipher, stores them in files, and wraps streams
 * with a cipher whose IV travels at the head of the stream. Static helpers add a hand-written
 * Base64 codec, XOR over bytes or chars with a cycling salt, and AES/CBC string encryption that
 * carries cipher bytes as ISO-8859-1 text.
 */
package com.eldanex.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SealedObject;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecUtil {

	//XOR Encryption=====
		public byte[] enCryptXOR(String data, String key) throws Exception {
			// Compression comes before the XOR so deCryptXOR must XOR first and uncompress second;
			// both use the platform default charset, so a round trip holds on one platform.
			byte[] bdata = compress(data.getBytes());
			this.cryptXOR(bdata, key);
			return bdata;
		}
		public String deCryptXOR(byte[] bdata, String salt) throws Exception {
			// Works in place, so the caller's array is changed as well as decoded.
			this.cryptXOR(bdata, salt);
			bdata = this.uncompress(bdata);
			return new String(bdata);
		}
		public void cryptXOR(byte[] data, String salt) throws Exception {
			// The key is the 36-char text form of a name-based UUID made from the salt, so the key
			// repeats every 36 bytes; salt+"" turns a null salt into the text "null" rather than
			// failing.
			byte[] keyBytes = UUID.nameUUIDFromBytes((salt+"").getBytes()).toString().getBytes();
			int i,len=data.length;
			int j,keyLen = keyBytes.length;
			for(i=0;i<len;i++)
			{
				// XOR with the same key twice restores the input, which is why one method serves
				// both directions.
				j=i%keyLen;
				data[i] ^= keyBytes[j];
			}
		}
		public byte[] compress(byte[] data) {
			try{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(bos);
				gzip.write(data, 0, data.length);
				gzip.close();
				bos.close();
				// The GZIP stream is closed before toByteArray so its trailer is flushed into bos.
				data = bos.toByteArray();
			}catch(Exception ex){
			}
			// On any exception the input array is returned unchanged.
			return data;
		}
		public byte[] uncompress(byte[] data) {
			try{
				GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
				// data.length is only the starting capacity; the buffer grows as inflated bytes
				// arrive.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
				byte[] buf = new byte[1024];
				int bytesRead=0;
				while(bytesRead!=-1){
					bytesRead = gzip.read(buf, 0, buf.length);
					if(bytesRead!=-1)
						bos.write(buf, 0, bytesRead);
				}
				gzip.close();
				bos.close();
				data = bos.toByteArray();
			}catch(IOException ex){
			}
			// Input that is not valid GZIP raises an IOException, which is caught, so the bytes
			// come back as given.
			return data;
		}
	//XOR================
	
	//AES Encryption
		public KeyPair createKeyPair(String algorithm, String seed, int keyBits) throws Exception {
			KeyPairGenerator keygen = KeyPairGenerator.getInstance(algorithm);
			// The seed bytes become the random source used by the key pair generator.
			SecureRandom random = new SecureRandom(seed.getBytes());
			keygen.initialize(keyBits, random);
			return keygen.generateKeyPair();
		}
		public Key createSecretKey(String algorithm, String seed, int keyBits) throws Exception {
			// The seed text is turned into bytes with the platform default charset.
			return createSecretKey(algorithm, seed.getBytes(), keyBits);
		}
		public Key createSecretKey(String algorithm, byte[] seed, int keyBits) throws Exception {
			KeyGenerator keygen = KeyGenerator.getInstance(algorithm);
			// seeded before first use, SHA1PRNG gives the same key for the same seed
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			random.setSeed(seed);
			keygen.init(keyBits, random);
			return keygen.generateKey();
		}
		
		  public SealedObject encrypt(Serializable object, Key key, String algorithm, String mode) throws Exception {
		    // The transformation is the two parts joined by a slash, e.g. "AES" and
		    // "ECB/PKCS5Padding" give "AES/ECB/PKCS5Padding".
		    Cipher cipher = Cipher.getInstance(algorithm + "/" + mode);
		    cipher.init(Cipher.ENCRYPT_MODE, key);
		    // SealedObject serializes the object and encrypts the serialized bytes with the given
		    // cipher.
		    return new SealedObject(object, cipher);
		  }
		  public Object decrypt(Object object, Key key, String algorithm, String mode) throws Exception {
		    Cipher cipher = Cipher.getInstance(algorithm + "/" + mode);
		    cipher.init(Cipher.DECRYPT_MODE, key);
		    // Needs the same key, algorithm and mode used by encrypt; an argument that is not a
		    // SealedObject raises ClassCastException.
		    return ((SealedObject) object).getObject(cipher);
		  }
		  public void secureIOWrite(Serializable object, Key key, String algorithm, String mode, File outFile) throws Exception {
			    SealedObject sealedObject = this.encrypt(object, key, algorithm, mode);
			    // The file holds exactly one serialized SealedObject, the format secureIORead
			    // expects.
			    ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(outFile));
			    output.writeObject(sealedObject);
			    output.close();
			  }
			  public Object secureIORead(Key key, String algorithm, String mode, File inFile) throws Exception {
			    ObjectInputStream input = new ObjectInputStream(new FileInputStream(inFile));
			    SealedObject sealedObject;
			    try {
			    	sealedObject = (SealedObject) input.readObject();
			    } finally {
			    	// The stream is closed before decrypting, even when reading fails.
			    	input.close();
			    }
			    return this.decrypt(sealedObject, key, algorithm, mode);
			  }
			  public OutputStream getEncryptedOutStream(OutputStream outStream, String salt){
				  try{
						String transformation = "";
						// a new random IV for each stream, written ahead of the cipher text
						byte[] iv = new byte[16];
						new SecureRandom().nextBytes(iv);
						IvParameterSpec ivSpec = new IvParameterSpec(iv);
						Cipher ciph = Cipher.getInstance(transformation);
						// The key comes from the salt through SHA1PRNG, so getDecryptedInStream
						// with the same salt rebuilds the same key.
						ciph.init(Cipher.ENCRYPT_MODE, this.createSecretKey("AES", salt, 128),ivSpec); 
						outStream.write(iv);
						// The caller must close the returned stream so the final cipher block is
						// written; closing it also closes outStream.
						return new CipherOutputStream(outStream, ciph);
					}catch(Exception ex){
					}
					// Any failure yields null, so callers must check for it.
					return null;
			  }
			  public InputStream getDecryptedInStream(InputStream inStream, String salt){
				  try{
						String transformation = "";
						Cipher ciph = Cipher.getInstance(transformation);
						// the IV that getEncryptedOutStream wrote ahead of the cipher text
						byte[] iv = new byte[16];
						inStream.readNBytes(iv, 0, iv.length);
						IvParameterSpec ivSpec = new IvParameterSpec(iv);
						// The key is rebuilt from the salt exactly as in getEncryptedOutStream.
						ciph.init(Cipher.DECRYPT_MODE, this.createSecretKey("AES", salt, 128),ivSpec); 
						return new CipherInputStream(inStream, ciph);
					}catch(Exception ex){
					}
					// Any failure yields null instead of an exception.
					return null;
			  }
	//AES=========

	//Base64 Encoding
		 public static String encode(String s) {
			 String bc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/",
					s2 = "", pad = "";
			   	  // Pad count comes from the remainder: a length of 4 leaves 1, so the loop runs
			   	  // for 1 and 2 and pad becomes "==".
			   	  int i = s.length() % 3;
			   	  if(i > 0)
			   	  {
			   		  for(;i<3;i++)
			   		  	{pad+="=";s+="";}
			   	  }
			   	  for(i=0;i<s.length();i+=3)
			   	  {
			   	    // ((i/3)<<2) is the number of output chars so far; at i=57 that is 76, so a
			   	    // CRLF starts a new line every 76 chars.
			   	    if(i>0 && ((i/3)<<2) %76==0)
			   	    {
			   	    	s2 += "\r\n";
			   	    }
			   	   // Three chars are packed into 24 bits, then read as four 6-bit indexes into bc.
			   	   int s1=(s.charAt(i)<<16) + (s.charAt(i+1)<<8) + s.charAt(i+2);
			   	   s2+=bc.charAt((s1>>18) & 0x3f);
			   	   s2+=bc.charAt((s1>>12) & 0x3f);
			   	   s2+=bc.charAt((s1>>6) & 0x3f);
			   	   s2+=bc.charAt((s1>>0) & 0x3f) ;
			   	   	  }

			   	  // The last pad.length() chars are swapped for '=' signs.
			   	  return s2.substring(0,s2.length()-pad.length())+pad;
		     }
		 public static String decode(String s) {
			 String ec = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
					,newstring="" // return value
			 		,pad="";
			   // Removes any char outside the alphabet and '=', including the CRLFs that encode
			   // inserts.
			   String string = s.replaceAll("[^ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=]", "");
			   // get pad
			   if (string.charAt(string.length()-1) == '=')
				   if (string.charAt(string.length()-2) == '=')
					   pad="AA";
				   else
					   pad="A";
			   // Each '=' becomes 'A', index 0, so it adds zero bits instead of indexOf returning
			   // -1; the input must not be empty after filtering, or charAt fails.
			   if (pad.length() !=0) 
			   {
				   string = string.substring(0,string.length()-pad.length()) + pad;
			   }
			   for (int i=0;i<string.length();i+=4) 
			   {
			    // pick four chars (24 bits) apart, get their
			    // index from the code and shift them into
			    // an int
			    int s1 = (ec.indexOf(string.charAt(i)) << 18) 
			    + (ec.indexOf(string.charAt(i+1)) << 12)
			    + (ec.indexOf(string.charAt(i+2)) << 6)
			    + (ec.indexOf(string.charAt(i+3)));

			    // split them apart into three chars
			    newstring = newstring + (char)(s1>>>16 & 0xff) + (char)(s1>>>8 & 0xff)
			     + (char)(s1 & 0xff);
			   }
			   // Drops one char per pad; e.g. "QQ==" becomes "QQAA", giving s1 = 4259840, chars
			   // 65, 0, 0, and after dropping two only "A" is left.
			   return newstring.substring(0,newstring.length()-pad.length());
		    }
	//Base64===============
	
	//===============TEST
	  private static void printChars(String s){
		// Prints the string char by char and ends with a newline.
		for(int i=0;i<s.length();i++)
			System.out.print(s.charAt(i));
		System.out.println();
	 }
	//==========================
	 public static String xorEncode(String data, String salt) throws Exception
	   {
			System.out.println("xorEncode, data:"+data.length());
		   
           byte[]  d = data.getBytes("UTF-8"), k = salt.getBytes("UTF-8");

           // j cycles through the salt bytes; the salt must hold at least one byte when data is
           // not empty, or k[0] fails.
           for(int i=0,j=0;i<d.length;i++)
           {
                d[i] ^= k[j++];
               if(j>=k.length)j=0;
           }
           // one char a byte, so xorDecode gets the same bytes back
           return new String(d, "ISO-8859-1");
		   
	   }
	 public static String xorDecode(String data, String salt) throws Exception
	   {
			System.out.println("xorDecode, data:"+data.length());
		   
           // ISO-8859-1 turns each char back into the byte xorEncode produced.
           byte[]  d = data.getBytes("ISO-8859-1"), k = salt.getBytes("UTF-8");

           for(int i=0,j=0;i<d.length;i++)
           {
                d[i] ^= k[j++];
               if(j>=k.length)j=0;
           }
           // XOR with the same salt restores the original UTF-8 bytes.
           return new String(d, "UTF-8");
		   
	   }
	 
	  private static String xorStrings(String s1, String s2) throws Exception
	   {
		   	// The result has the length of s1 and each char is XORed with s2 repeated; an empty s2
		   	// fails on the first char, and applying it twice with the same s2 gives s1 back.
		   	StringBuilder builder=new StringBuilder(s1);
		   	int length=s1.length(),max=s2.length(),i=0,j=0;
		   	for(;i<length;i++,j++)
		   	{
		   		if(j>=max) j=0;
		   		builder.setCharAt(i, (char)(s1.charAt(i)^s2.charAt(j)));
		   	}
			return builder.toString();
	   }
	  
	  private static String xorStringsWrapper(String s1, String s2) throws Exception
		   {
			   // Delegates unchanged to xorStrings.
			   return xorStrings(s1,s2);
		   }
	  
	  //AES Encryption
      public static String encryptAES(String text, String key) throws Exception
      {
              Key k = buildKey(key);
              // This IV has to match the one in decryptAES, or CBC decryption garbles the first
              // block.
              byte[] iv = new byte[]{010, 01, 02, 03, 04, 05, 06, 07, 00, 01, 02, 03, 04, 05, 06, 07};
              IvParameterSpec ivSpec = new IvParameterSpec(iv);
              Cipher ciph = Cipher.getInstance("AES/CBC/PKCS5Padding");
              ciph.init(Cipher.ENCRYPT_MODE, k, ivSpec);
              // Cipher bytes map one-to-one onto ISO-8859-1 chars so decryptAES can recover them
              // exactly.
              return new String(ciph.doFinal(text.getBytes()), "ISO-8859-1");
      }

      public static String decryptAES(String text, String key) throws Exception
      {
              Key k = buildKey(key);
              byte[] iv = new byte[]{010, 01, 02, 03, 04, 05, 06, 07, 00, 01, 02, 03, 04, 05, 06, 07};
              IvParameterSpec ivSpec = new IvParameterSpec(iv);
              Cipher ciph = Cipher.getInstance("AES/CBC/PKCS5Padding");
              ciph.init(Cipher.DECRYPT_MODE, k, ivSpec);
              // The plaintext is rebuilt with the platform default charset, matching
              // text.getBytes() in encryptAES.
              return new String(ciph.doFinal(text.getBytes("ISO-8859-1")));
      }
     
      private static String keyPadding="";
      /**
       * Forces the key text to 16 chars: longer keys are cut, e.g. a 20-char key keeps its first
       * 16, and shorter ones take the first 16 - length chars of keyPadding, e.g. "secret" takes
       * 10, so keyPadding must be at least that long.
       */
      private static Key buildKey(String key) throws Exception
      {
              String skey="";
              if(key.length()>16)
                      skey = key.substring(0, 16);
              else
              {
                      int pad = 16 - key.length();
                      skey = key + keyPadding.substring(0,pad);		
              }
              System.out.println(skey.length());
              // 16 single-byte chars give a 128-bit AES key; chars that take more bytes in the
              // default charset change the key size.
              return new SecretKeySpec(skey.getBytes(), "AES");
      }
      
	//======EXTRA=====
	  public static void main(String[] args) throws Exception 
	  {
		String data="", salt="";
		try{
		 data = FileUtil.readFileIntoString(new File("E:\\GSLProjects\\pref.txt"));
		                salt="";
		}
		 catch(Exception ex){}
		              
		 // Reads a local file, XORs it with the salt, saves the result, then undoes the XOR both
		 // from memory and from the reread file to show both give the same text.
		 String result=xorStrings(data,salt);
		  FileUtil.writeStringtoFile(result, new File("E:\\GSLProjects\\prefe.txt"));
		  printChars(result);
		printChars(xorStringsWrapper(result, salt));
		printChars(xorStringsWrapper(FileUtil.readFileIntoString(new File("E:\\GSLProjects\\prefe.txt")), salt));
	  }	
}
