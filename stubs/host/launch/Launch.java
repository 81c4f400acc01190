/*
 * Stand-in for the host's launcher: starts the example inside HostClassLoader, so the mod's
 * mixins are applied to the game stand-in as NeoForge would apply them.
 */
package host.launch;

public final class Launch {
    private Launch() {}

    public static void main(String[] args) throws Exception {
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Class<?> example = Class.forName("host.ExampleStart", true, HostClassLoader.get());
        example.getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
