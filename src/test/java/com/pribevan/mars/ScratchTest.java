package com.pribevan.mars;
import com.pribevan.mars.platform.MarsPlatform;
import org.junit.Test;
public class ScratchTest extends TestHost {
	@Test public void S() {
		System.err.println("MARK open"); MarsPlatform.OpenLoginAccountPanel();
		System.err.println("MARK end");
	}
}
