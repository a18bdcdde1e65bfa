/*
 * Reply that carries one DeviceContext; the no-argument constructor leaves it null until
 * setDvcContext supplies one.
 */
package moca.service.cis.util;

import java.io.Serializable;

public class ContextInformation extends Reply implements Serializable{
	private DeviceContext dvcContext;
	
	public ContextInformation(){
	}

	public ContextInformation( DeviceContext deviceContext ){
		this.dvcContext = deviceContext;
	}

	public DeviceContext getDvcContext() {
		return dvcContext;
	}

	public void setDvcContext(DeviceContext dvcContext) {
		this.dvcContext = dvcContext;
	}
}
