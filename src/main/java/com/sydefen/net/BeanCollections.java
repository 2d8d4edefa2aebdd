/*
 * Plain holders with public fields and no validation: an auth request, an alarm-settings request
 * whose dlist holds the devices it applies to, and a device entry.
 */
package com.sydefen.net;

import java.util.List;

public class BeanCollections {

	public static class AuthBean 
	{
		public String keyes;

		public String packname;

		public String os;

		public String bundleid;
		
	}
	

	public static class AlarmSetBean {

		public String ptype;

		public String acttype;

		public String token;

		public String pem;

		public String plang;

		public String oldtoken;

		public String authkey;

		public String appimei;

		public List<DeviceBean> dlist;
	}

	public static class DeviceBean {

		public String devno;

		public String devname;

		public String language;

		public String comid;

		public String alarmtype;

		public String flag;
		

		/**
		 * @param flag
		 *            the flag to set
		 */
		public void setFlag(String flag) {
			this.flag = flag;
		}
		

		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if (o instanceof DeviceBean) {
				DeviceBean dev = (DeviceBean) o;
				// Two devices are equal when their devno strings match, whatever their names,
				// flags or other fields differ; the receiver's devno must not be null.
				if (this.devno.equals(dev.devno)) {
					result = true;
				}
			}
			return result;
		}
	}

}
