/*
 * Collects lazy plugins in insertion order. build returns that same list, so later adds still
 * change it.
 */
package ru.pelraro.notify.core.api;

import dagger.Lazy;

import java.util.LinkedList;
import java.util.List;

public final class PluginListBuilder {
	private final LinkedList<Lazy<ApiPlugin>> plugins = new LinkedList<>();

	public PluginListBuilder() {
	}

	public final <T extends ApiPlugin> PluginListBuilder add(final Lazy<T> plugin) {
		// The unchecked cast holds for reads because T extends ApiPlugin.
		plugins.add((Lazy<ApiPlugin>) plugin);
		return this;
	}

	@SuppressWarnings("UnusedDeclaration")
	public final List<Lazy<ApiPlugin>> build() {
		return plugins;
	}
}
