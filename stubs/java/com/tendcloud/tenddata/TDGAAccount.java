// Stand-in for the TalkingData game analytics account (the analytics service can't be had here):
// each call prints what it is asked.
package com.tendcloud.tenddata;

public class TDGAAccount {
	public enum AccountType { TYPE1 }

	/**
	 * Only UNKNOW here; TalkingData's Gender also has MALE and FEMALE.
	 */
	public enum Gender { UNKNOW }

	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		System.out.println("[analytics] setAccount " + accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountType(AccountType type) {
		System.out.println("[analytics] " + accountId + " accountType " + type);
	}

	public void setAccountName(String name) {
		System.out.println("[analytics] " + accountId + " accountName " + name);
	}

	public void setLevel(int level) {
		System.out.println("[analytics] " + accountId + " level " + level);
	}

	public void setGender(Gender gender) {
		System.out.println("[analytics] " + accountId + " gender " + gender);
	}

	public void setAge(int age) {
		System.out.println("[analytics] " + accountId + " age " + age);
	}

	public void setGameServer(String server) {
		System.out.println("[analytics] " + accountId + " gameServer " + server);
	}
}
