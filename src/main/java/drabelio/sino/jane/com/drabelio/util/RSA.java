/*
 * Encrypts outgoing strings with an RSA public key and decrypts incoming Base64 text with an RSA
 * private key, using PKCS#1 v1.5 padding in ECB mode. Each call takes one stored key string, runs
 * it through DESUtil.decrypt, Base64-decodes the result with BASE64Decoder, and turns the bytes
 * into an X.509 public key or a PKCS#8 private key through KeyFactory before setting up a new
 * Cipher. The plain and Long variants run the same steps and differ only in which stored key they
 * read. The constant key fields are the only shared state, so calls need no order, and every
 * failure comes back as a fixed message string instead of an exception.
 */
package drabelio.sino.jane.com.drabelio.util;

import Decoder.BASE64Decoder;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Holds only static constants and static methods, and each method builds its own Cipher and key
 * objects, so concurrent calls share no mutable state.
 */
public class RSA {
	//这个是解密 后台传来回应数据的
	private static String nativePrivateKey = "1YoPDG4lKYW5lqvvfN6UAhOaGgAIFWMBT0KwcjSzJxzNzIeeSaGaG2FQ+iA/Y+lSHRXryQds9MhroSYXW+boiRkYcJK29Wvd4lqTiL3aihaAdtBVSyEC2Ydx2f/gsG1gdeKV/iIervPH7dftmPYecPl0vwXDs/raUIB3gyPWVztrFV/2q5QSoWooITcQtI1VRf5CV/bIJX0vYDymTJkxXRnFmoZ7GEFOxXCUNcl5BnwbUFDaf6Cm6RxSkSQ9wO2CT3f/qRLMfE7E+n5nJUE4pnLyHXYjtq2l14npanYCWlYwdJZWwb+pt/7Wi5nMtUk1PkILeCuIObyohetYmayxJ6yjPkEORwl3cCoEtkW6XCxf+r1zaHmdO5t3rdimlTl9k9kMHs5UGxhS+Kq14TvCinQeUfHGJWENC5mGWXoxEXppUCBG35ZqZfXvxdKlNZ7NZxVrCFc7vtmGVLuLYgkdLgBDrE/N9ekZUL02Zbeqpd1bGn/GXHhKkDx5iNlhrSqUV9ZjQ2fDUf3OsUFnpalSqojMCRlmjbSc7o6GedXXpx6Jx0DL8TnEgMxlx4r2qqUUkF7RZSiqYZcDW3lbycAXAwCZspJH3b0ZP0R6hJboxHRhO5LSJt1AB+Nss4vkz2UeRfr8MLab0p7cIkBjOjCeJe7nAEaPJFreKjamWZPUE6sEwGX5s4iKvoAmFTmbDMNdgD1jIMfO7Pj3sqyguWzA+yBdU2TgQT+5owppxfJhs7PYIxkB3fD7zLw9M0gDTCHTDw/wkZRnQf5k6Lut4hT3s+Of/lhD9cEaPTbj//mTIeSgpaGPCPcAgYJ9NKObCudxNvyO2fLNdghz0cROUYoo5oWN0UMBZN+oFhnapxNmVYsR4bsV2GxgnpLFoMxS8og1YoNQ+p1kvCaDa49naDAV3o8eXh8VyzrUa3AyBM6kPyLsKHLe/8Pi/c0+kMm1/POHjB3GyWSdmVhM0GWI5FBVeehiXSJd14kgaxCObXK7ZETzbGs5kZpGFi0S+IBImg3NTifL1mHNw1XQnc9e5QBzxZhZuTGSq1XkILlLLVYaPb14ttBZJ8KSwkAsWl5bxYLYwugb5UDgqkCCx2MI03Er1lMTwTkw4zHK5aMnFXKDwoCM89hMBR7e0klHbr/8pzhz5qxHzzVBF4cI0HkCRG0Vzqj1KEfQmDM+Rc3jJCAnGd7RmrUYhBLO05DxTFKTcO7DWNODwXuI5sbG4o6XdDY5PjImaxAUBKSIJKg1vZNUtfd5XiU53Xm8LC1gHRjzv+KyknbfnmhtrZZ9xB9CdIghcoNksOwqNJg45eseXx9BoB5hQyg4kCbNktn80/bShRZpIoay5o4JLU1C+xXqbjcwCBGYfK1c5HbBt7MN066zdTe1WscrzyWf+m2IzWanpEYo9mLjP7StBRFGSeXWMVloVzC0g9l8qC8/ANESuOLDkM33HgqOFXVcQzo0BvKxhYH61nNMr6bUYi/lJqH/NBKeK5uhAdKQH6h0jXItyiDY6YbHh4nBHjJ99myzlb1MV447/QLcjI0Wx9BNPPRTbn6xLXgdQNgLGXCQ5GrIAa2UdevdxgJ/0BSfEK19yC3+cAnjHA3Gd4pCoxU/te2/5BMsHiAlEotsGEjPN5dSrzO6ph4qkFcVEC2k6AyihHNofF/dfREtWCqErga3tl/pldHq5wymJlTK13NEkcFAVoJKsR25Y8/Rk39yEpLAThNUb6wp7U2UfhBUXI0gGfLBZwyJ5z4nYcme3xfd5zMx29U/gfL3repoSmUa2wOkcUG9AzDKISV+QSn7fk/5UcJwNI+CPscZoPgqVEyb2A9Emza9W13pBxVHCvbfd1MfY1TtFLFyrMG2umqxLs60RX/maF3zjlWgFE3U0bMybN3p4FQNGBmXYvUPASvyEL4e8Q23Bg33UH9unmp4RRr+8YzB44kmXia8SrOkafd0JMbGRLhAobcu4YiJnuL38ZDRxsnvPLItvLCU56GVIvcV+dfqmHc5R1D+ITyVpnUSJw+OVLPbIazJcCSEjp7jS4TVpF+IHSMa9XvxtxT1N7J6MCvsbJjiSBG0b4gUyLJOkuAMEjb+fdhWYVzvOnVaTks32ZSD76CSSagjwaRd21kd+gH1jrHnVCkY6lq7S6HoVzX6ouhclQKx6Kf/HiLgugNMFrGmUUmn";
	/**
	 * DES-encrypted text of a PKCS#8 private key, read only by decryptLong, while decrypt reads
	 * nativePrivateKey.
	 */
	private static String nativePrivateKeyLong = "DCUJCcN/n9G5lqvvfN6UAhOaGgAIFWMBT0KwcjSzJxxjgRYZUaH8O8wyA4atLuA6jURm4e0iwu1waMs0NCt8rBFqL3KPlT7bJLHj+eYa5AfpHOQdhhn4+vkJO4O1OF+JV6x4gT0AFZWGyR96MQ+DF6clb5MOOGeGL6qMHTreoQiuUpACErL3q/mxwVB91iZ/rz+7ESrNG0BVm7vETge/PvhmF0n5eTo8xkppcBMLgVjt1rHlgLn+iqB+nKzHEj1PZ+jhlLMrZuY/uERFqQynKiX8NkW+vurt4AZRF02hfdnJaeiDNzknAJJ/l+YnvzInKBWU5JXmi2hkGLCfn919AblTAGmOEeXldkXKx8HhXJKPLPZ/xEb1hDtFsan4+vRD2Oxn9NQroollAa/8pJGLCo3NchRMXyXQ+Dzdd9Nsbta0bGG7tUtq7vuzJb5mA2wDAMh7eAj0nTKKaTOPLGWNC+nk1N0nQQ3oFMhiEdHSd5PORznYYqfkqOIDsSQf888iu6o9SoQIxu0MDuRVMGOumnmyqtqArHu0Zym7I88Jf3ISRRTIAqWzK7zJnumPylVRVl9MtS8NGA5baHe4jw/NQZXQIsFMd1lpRqORQtFWNWCvJwM/lKG0RJonpLcx8F5OSDnKzzvHTUj3y6J0iI/ZP618qTehXqOvVJNQLSQ25MVJ4sp1LjpJoNG1lhITb6ThpSTJQ0wCKqdgwcZHsidypNoDj6MBklaC5SrRFjX1FVjDsetr3BReIEcKP9PEEl0yuUkqkuS8VTf6jV/UJ8rmstuLQc15qOAtsTzmfR2kSnQnPCcX63FkgaA3bdzFsQlZ5xL9N9riJmK1tOcV0eGunQ2Zg7yub/byjSzfBOAyoxPldx4HSJeVLlzaHKB9irwcHIwNARR+rRt4qTsMSydJ6J1PHHFLwgQEisIwSoPmYz3A//+0UVnQNPGFpMeWCfPfqAUmxm83Va1UCuFcR/iBAzaLPwDDjiL372cFqPnl7O4qFIwJDeDm/zFp3WK+jmyCFxJPzoaSffYsrfSEpdvtTZULxF7zLoyPKTkrfcO1q20Ki9vKPeMQt6KkEQ0PLmHvTJcFigN6yMZQRoE6fnDiSLVzFqFpm+A1WCfaJfjr9/u1oCpaiqgWnOTLgItXuQEWTJVVKjamsSuRklb/tWFy+lA7DAkE8nVHVhF2hc3G6m/aCvDYQ8K9G8cLZfATUiGXV2Iu1J3Q6IQqhfXHLYtN/vcE82PftzI/O5Gu955+GjqCba7WJspujWS6yp4NLI9kTJVKY2IfM9dFjtX6i3dHUQBIIS7zR/qHVJMZN0L/xByZeCJ2iPwVluThcrEzjdReIVmQ6eGTTahE9ObIFliywzseXcY2TBge16FNeecbhK9c+PnuOAgUKn1YrrX0MQsO8/OvghFd9f2xNYDVGYgqivvR0ua2byh9ZmC6L5XJh1iaTf3WkRu0/mUwQHhpntKTrkym/nc/b4uaW5xd7EJxCsr2maCoqitXLyKIvBt9gWeb2e6ksJxttYru/0j02K/gwEt1DuSJerrrl27Q8Cfz0VpvipCKLnhFVn2FLhQfKRLdx00JMgqvug7t5errZ2GbuKLH/sFRi0Jj6PF8+dzEClfcuw34NWAlZhxAJ981RZLsHSIlS6uzlOxFz9KCOnMhHXzUphmq9KjRq8YnUr5itPIWjAxSahoo0PWYF6Ql01GfG/4Uwz263djbP3UZbiBp+t3A/TvJhOKP6XAOJWncts5cUEshsffBG0ymaSA/wziBATRHQtn90DOtJDRpA+2CO4TbH2D24z1h/WsoiIWGhTKRwzAfLBciQyrS/+Xx05HHcyEc5usgDvciyq2P7pbveGGTMnwAQjZzrWEHijNoUG86EJwf0AIU/Djyl5UC0MuePymOz2De9aw6KKQBMB3Wgmm8wmfKdRGHmF6tpiuwqqCdv28suJ7OrQTeTGMe8NEVdXsyK264nixVx/ftNzARqVTEAH0rgtWnUxqNhVLggKubrGVE0x+AGsAt5PLE7D6jW1f39Yr2IcM8Sbeg2UrF+2bE+NMBrHiPwfTtXIpwE6lsoEUmqCSzzLUo94sLpld3dOR60avKWPh7SwQQVvXDF0ppkREeSekfuYKzyb4oraBWHrx3QIHXNVKKqPbsjJZrBEOB6BKeoSlnAygLermOxSQHcyswGO/oGEYmiks7too95cYBEBXpRPxZqoHrLIKIz4ev85GxwGnTxrFiJGZWvAK8FMzLn+Sf/WXMHBQLlm+Ch/EqI7TIMQQvH1XNjeBseMd1mE5BKnE6UnL9mDiIIUiAQJWOlzEz5q9psLdDp6PEdVDBwiuuPk+kJY8h6GcZROJVnpurhZzFizSdF5Hh5WlxGBZsY58C6N7RpaNMqodfs2EJUh48GDOFBIFGSZVbFsOTNbL8aoaCwgLyHpJxJVxE4i3K0uYy3uRsYmvnRQY2eBt/CoH/W6rBjRuPffJaOTJrp/8jb2C36+41h5RO1YULvaXkueeUm8f7O7tg/ozDscoUD/jsv7oBLleC7sFzaQx8WCS1q0htvD/GWV8NreHEK/uqbm1XIvs35KcmdxiV0fy9DgpL+4Moyff13lYkeIXFCAb6DXnP/6eP/jh3E9+6noTfF6oHohBReRY/wrQBKN5wHaadrFwDQuD/EvtGup8RvF1JiaNpIYmm1FhDRHVzkHYS3L9wduTxL8aRGg5Jss+22qgiPZLesT2CoK1CUV+uaQnhfbE0ed3DV+ZvmwdFfuCLm84U9iM1iLVMM+STL3ikscOnj4UXCxheUP54dtSzWttQ+JCVKIX2+ZHDtNxCDVR10kA2BmFIMGr/4q7BEPiL/SR4KpKK17AMr7TOqY6n0ZsGTppwxqUlBto0RTKcaaythVvpwejHuM+IJ7gwBv72yzuZWgFC2PukhRogdBHPXZPcKI/7aPzKFyBP+n77i/3WM14BXHLcyrHWAPAloJGYaHZoSZNr9M8DK0Rr2jgiT0Jj2KiKl1l9dIQd1M4hTOtJOEu3Pi5rYKBAv5RfjJTDaxxRoD2ktpqrL4kqla/ewYR+a0FtFTwhRopQI7AK26kTGvIIv/RTGFpG0YqpKGEWUw+hbY0SkZnlRKT5I2xD1oGjcAxem/+p7WViOWhsofIWRubfOB+SReK1hEPBJ1Hk3LHFpPmS0lbyNtY4Iy16fjXTCq3zS3HJcR1MvOt8NOmjAAhJk+En2nt9DqCRurYzam88VAqxOQ/hJYeIuuYxX41OFqGmAeGWmaxQ3Jo6DDS3jrQ5RZT7IYGTfMV/rG1H0jBVHbPfgTamR0xzRUMGqVxsToZS4EIy1GOEkOvZa/AxJSK8SF4DmD22+/fPp6NNgLbUC78MIg0txxpO5jEYQLVv+lgUPYXqv7JP6Fzv9N1mlP51siQiHqdg76dPBc73NQwgN86Uga1HuxHvXc+0cyyUlGV5+X/+/ntrdnBl/sl0rsr+HTtM+/9AwRPYhC0pUck4BrQPepf54QM1pUkNRpTnATcNg6OmFb49AvnO90NrMqi2WtMBRZMHqJYDmOfNORBrZCI1vc1MG8XRi27th95teZnTnLxd3v3qH9tTu3s3CeUTNjEwjpQHMFVDifZIX9nSDPqsaDfE4Faz/SLB8YKK+djyUCq40Wd1QOhLXP7GM/Sw2jATmHo92zXJmbjMiqhWSe+D017C1e3Utn4rubFwUTzzPplVJWR4oSy6T4GA/IX3vypg5CMVy88pc/3x4+5fWhK1FXYqySQ4q/PQF+AxJEya5zflR2NSUmFwF098EIRc2yQRYg+PABaQ7kAlme8mn/8dQ3p/hgm+PEhKbY3qLvyEZgmH/G+thrWVCy9xl5nONiHXpZIyL7ldwk4/cWbnsTvrtzBZr5DguE6xJjAJxC8L4oB5wTAroolFCDT0Eia5fryIRQo3yeUrZeBcNwkWm5MpbffBA2HByOpSZ58yZN+IvBaWyq1dkqMlnKH0kwT48Mdb/vgf2jKU6VJfc3g8HnEyP4yQNHQxvtdliSKwPdnQvpOdqlGTwUmRGBDKNc8b6W+ozHgv/JX3zIFCaFCvCNuNlpOgGQSRrq72Yvfo2a5QWcStq4PvG9XT0WkAUXAuQMPr2ETXDbdRYf2CzMHk3Wj1WZtQYVM5kfKt7V1OYHGM+T6Su6vsBtQEyr25T3tjwUI2eF8UuV0w7HSY9pt5rjgUQvt3Gtj+1gpBVyCTAB9D4BgElJ81aGFGGmpI8f3tDhXiso4QQKagWfLXyURjqBbTW+gjY4tCpq6bTp/QqODNxo4cUmoJ";
	
	//这个是加密 发给后台 的
	private static String remotePublicKey = "zUhkrp1tFoaOBlwz2E9DeUwhSUWNjNlvFJUA8erGw/G6LenFor4n/UEFX3FLcUjfKmFNOb8YBy4vNccmsrrlHE2sIeNFviawUGLPkxPl1jbBETcnppZffYomDa5bR+sc8YWkSFKcrg/u0W8JXZ2EMzzoidCufiJTHAQrAWqHsUHvBE0H6PrI3v8bCAwDp0LlVzk+hg8j7qRMNbfu4dMye1lUiAI715ezlZaoy2V7hvznJwXSW7bWgNcQT2YwEcSBqjHFQ9NIwJtcxrcZmbK3X7gl+fkhByA38KA58KTmg0MroXUgkPn6YexiEXlEY3fPARkATFn6W1RuoNacBGNSf0o/xufqFE4z15AtdO0zPu0xBTfc7i1t7V9vXCIfzUTWxMij0cKyCdLXhHoIMhbnKUjMY8Gw/qgYY210hv/Q3D5M0DZ5aBUMnMstkkf5lFFTAckXEKXa3AkHMzwmmL0pm8bQHZtg4PXjlO4cmExnZAj9TfQpK1vkH+Pej8T/1uVHhsnAl2aZIiOwjgoBcxl5pw==";
	/**
	 * DES-encrypted text of an X.509 public key, read only by encryptLong, while encrypt reads
	 * remotePublicKey.
	 */
	private static String remotePublicKeyLong = "1oXP7HOrJ8yOBlwz2E9DeUwhSUWNjNlvycLy7I6RJgzpDGT3BO8e2txKiY60FFgz8QG7GdUK1mDJVnbzhp221ibHRdbWET3Zu/EEj1KabG6s+o75ljB1YYyFho6oUvIPoyIUL+HdaEGm3xD6lTBYb4ChmYZdRgVpaRSAesLXebVNZij5rAPCW/FyTCcwxX6EvY6RwI8q2tHTnfFtPk3M8mq4p15dAF8pDwPDEgJslStyIDLxV0zT+ZRy3U+mCNRGPD44+89NLTvmyjkfv0znzyKj3RNAFgjUIoDjWBbfOgxVu8374rnxAfi6JR7MsC+cvsJyWbg3LgdUKx0Cg2ap6TepYzjnyJTAZ69WAjL4r1Yuq930HTdc2e4BBiW6OkT+Q9Ev9AL9jFIMV/T7wS0wqJbpMjq+7wUa0gcl5HdfFn0tPApp9T0rDytCam0piUfinI2QhG0HtxODC7vv9gZapnOILC4rQW5xGykB8aOqKIjKoPFs5ty6Zt58gmo+mpYdzJW1FQWhhxBJoPk2S/KqOS8HAXUW4cQHsVa5lNnQq8O31AGBRnVk+ck1ygtGInpKdrEvKEeAWlVDMEypxcY1oqEPNf0sQdAw7+uTB4VAWxXr3laLM5HluTYxGTju+MnHFGpds//qJz0GEw4CDKQgA1LC/Rg3V5iaK++FrYJV5LQtnLKe+HTmA/djvvC7knlMcfQ4WgA16mqn8oiukNsVem5w4sikIWL9ziYMjeKRmTNZ71tZw4TRtHjjHKLSSILzRgLISEt8YTXxmzyLlqZgItTOFZn1IwW3ls0d4qgSkAh+xhwm3dzuYk22vKzcGpN3OBug4ucMC8S6vhtDHwYUoJG7iZeHZFkanJr/XANqsiOH1yqv8zzXptTGL0MuOZ7/VAmENdAPDEfxBnpnMxv+eofwexzLvj4IvHVULYumokrPWnLSepQ6dkzES9ZqStYn+rvq8eiJmf560GXtHDXXMdXzPdECmU1nI9KyPrJefE0=";

	/**
	 * Returns Base64 of one RSA block. With PKCS#1 v1.5 padding the input may be at most the
	 * modulus length minus 11 bytes: for a 1024-bit key that is 128 − 11 = 117 bytes. Anything
	 * longer makes doFinal throw, and the method then returns the error text.
	 */
	public static String encrypt(String password) {
		try {
			// A new Cipher is created on every call because Cipher instances are stateful, and
			// none is kept between calls.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			BASE64Decoder decoder = new BASE64Decoder();
			// the stored public key is DES-encrypted
			byte[] buffer = decoder.decodeBuffer(DESUtil.decrypt(remotePublicKey,"YOUR_DES_KEY"));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// The decoded bytes must be a DER SubjectPublicKeyInfo structure, or generatePublic
			// throws InvalidKeySpecException and control goes to the catch block.
			KeySpec keySpec = new X509EncodedKeySpec(buffer);
			PublicKey publicKey = keyFactory.generatePublic(keySpec);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// getBytes uses the platform default charset, so non-ASCII text round-trips only if
			// the decrypting side decodes with the same charset.
			byte[] output = cipher.doFinal(password.getBytes());
			// Base64.DEFAULT wraps lines at 76 characters and appends a newline. For example, a
			// 128-byte block becomes 172 characters spread over three lines, which decrypt's
			// Base64.decode accepts.
			String string = Base64.encodeToString(output,Base64.DEFAULT);
			return string;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in key unwrapping, key building or encryption ends here. The stack trace
			// is printed and this fixed text is returned in place of Base64, so a caller can spot
			// failure only by comparing against it.
			return "RSA加密错误.";
		}
	}

	/**
	 * Reverses encrypt-style output: Base64 text in, plaintext out. The decoded ciphertext must be
	 * exactly one block as long as the private key's modulus, or doFinal throws.
	 */
	public static String decrypt(String session) {
		byte[] buffers;
		try {
			// A null session throws NullPointerException here, which the catch block turns into
			// the error text.
			buffers = session.getBytes();
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			BASE64Decoder base64Decoder = new BASE64Decoder();
			// The private key is unwrapped with the same DES key that the public-key methods use.
			String privateKey = DESUtil.decrypt(nativePrivateKey,"YOUR_DES_KEY");
			byte[] bytePrivateKey = base64Decoder.decodeBuffer(privateKey);
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(bytePrivateKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey rsaPrivateKey = keyFactory.generatePrivate(pkcs8KeySpec);
			cipher.init(Cipher.DECRYPT_MODE, rsaPrivateKey);
			// Base64.decode throws IllegalArgumentException on malformed input. A wrong key or
			// damaged block makes doFinal fail its padding check. Both cases end in the catch
			// block.
			byte[] output = cipher.doFinal(Base64.decode(buffers, Base64.DEFAULT));
			// Decodes with the platform default charset, matching the getBytes call used on the
			// encrypting side.
			return new String(output);
		} catch (Exception e) {
			// Only the exception's toString is logged, under tag "tttt". Unlike encrypt, no stack
			// trace is printed.
			Log.i("tttt",e.toString());
			return "RSA解密错误";
		}
	}
	/**
	 * 加密
	 */
	public static String encryptLong(String password) {
		// Repeats encrypt step for step but with remotePublicKeyLong. The whole input still goes
		// through one doFinal call, so the single-block limit of modulus length minus 11 bytes
		// applies, measured against this key.
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			BASE64Decoder decoder = new BASE64Decoder();
			// The stored key is DES-decrypted with the same key string as in the other methods
			// before Base64 decoding.
			byte[] buffer = decoder.decodeBuffer(DESUtil.decrypt(remotePublicKeyLong,"YOUR_DES_KEY"));

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			KeySpec keySpec = new X509EncodedKeySpec(buffer);
			PublicKey publicKey = keyFactory.generatePublic(keySpec);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// Plaintext bytes come from the default charset, as in encrypt.
			byte[] output = cipher.doFinal(password.getBytes());
			String string = Base64.encodeToString(output,Base64.DEFAULT);
			return string;
		} catch (Exception e) {
			e.printStackTrace();
			// Returns the same error text as encrypt, so a caller cannot tell which variant
			// failed.
			return "RSA加密错误.";
		}
	}
	/**
	 * 解密
	 */
	public static String decryptLong(String session) {
		// Repeats decrypt with nativePrivateKeyLong. Because there is one doFinal call, the input
		// must decode to exactly one block as long as this key's modulus.
		byte[] buffers;
		try {
			buffers = session.getBytes();
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			BASE64Decoder base64Decoder = new BASE64Decoder();
			// If DESUtil.decrypt returns text that is not Base64 of a PKCS#8 key, generatePrivate
			// throws and the error text is returned.
			String privateKey = DESUtil.decrypt(nativePrivateKeyLong,"YOUR_DES_KEY");
			byte[] bytePrivateKey = base64Decoder.decodeBuffer(privateKey);
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(bytePrivateKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey rsaPrivateKey = keyFactory.generatePrivate(pkcs8KeySpec);
			cipher.init(Cipher.DECRYPT_MODE, rsaPrivateKey);
			// DEFAULT decoding ignores the line breaks that encryptLong inserts, so its output can
			// be passed back in unchanged when the keys correspond.
			byte[] output = cipher.doFinal(Base64.decode(buffers, Base64.DEFAULT));
			return new String(output);
		} catch (Exception e) {
			// The exception is dropped without printing or logging, so only the returned text
			// signals that decryption failed.
			return "RSA解密错误";
		}
	}


}
