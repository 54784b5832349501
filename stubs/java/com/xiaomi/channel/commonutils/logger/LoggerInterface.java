// Stand-in for the Xiaomi push client's logger interface (the push service can't be had here).
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
	void setTag(String tag);

	void log(String content, Throwable t);

	void log(String content);
}
