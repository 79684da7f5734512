// Functions the Resources pages call to read another Java process over JMX: jmxAttach(pid)
// first, then the readers, each handing back java.util.ArrayList rows.
var management = Packages.java.lang.management;
var jmx = null;

function jmxAttach(pid) {
    // an attach that fails leaves no connection to the JVM attached before
    jmx = null;
    var vm = Packages.com.sun.tools.attach.VirtualMachine.attach(String(pid));
    var address = vm.startLocalManagementAgent();
    vm.detach();
    var url = new Packages.javax.management.remote.JMXServiceURL(address);
    jmx = Packages.javax.management.remote.JMXConnectorFactory.connect(url).getMBeanServerConnection();
}

function row() {
    var cells = new java.util.ArrayList();
    for (var i = 0; i < arguments.length; i++)
        cells.add(String(arguments[i]));
    return cells;
}

function platform(type) {
    return management.ManagementFactory.getPlatformMXBean(jmx, type);
}

// name and state of the first ten threads
function getThread10() {
    var infos = platform(management.ThreadMXBean).dumpAllThreads(false, false);
    var rows = new java.util.ArrayList();
    for (var i = 0; i < infos.length && i < 10; i++)
        rows.add(row(infos[i].getThreadName(), infos[i].getThreadState()));
    return rows;
}

// name, collection count and collection time in ms of each collector
function getGCInfo() {
    var beans = management.ManagementFactory.getPlatformMXBeans(jmx, management.GarbageCollectorMXBean);
    var rows = new java.util.ArrayList();
    for (var i = 0; i < beans.size(); i++)
        rows.add(row(beans.get(i).getName(), beans.get(i).getCollectionCount(), beans.get(i).getCollectionTime()));
    return rows;
}

// the arguments the JVM was started with
function getArgs() {
    return new java.util.ArrayList(platform(management.RuntimeMXBean).getInputArguments());
}

// compiler name, total compilation time in ms, whether that time is monitored
function compilerInfo() {
    var jit = platform(management.CompilationMXBean);
    var monitored = jit.isCompilationTimeMonitoringSupported();
    return row(jit.getName(), monitored ? jit.getTotalCompilationTime() : -1, monitored);
}

// name, used and maximum bytes of the first ten memory pools
function attachedHeap10() {
    var pools = management.ManagementFactory.getPlatformMXBeans(jmx, management.MemoryPoolMXBean);
    var rows = new java.util.ArrayList();
    for (var i = 0; i < pools.size() && i < 10; i++) {
        var usage = pools.get(i).getUsage();
        rows.add(row(pools.get(i).getName(), usage.getUsed(), usage.getMax()));
    }
    return rows;
}
