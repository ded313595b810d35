// STAND-IN, not part of GameStats: replaces the Bluetooth (BLE GATT) peripheral that controller.Start runs as
// `node ble-gatt-server/index.js`. It advertises nothing; it only logs its start and stop and stays alive until
// it is stopped (SIGTERM from Process.destroy(), or SIGINT). Its output goes to GameStats' console, and each
// line also goes to ble-gatt-server.log next to this file (or to $BLE_STUB_LOG). No packages needed.
'use strict';
const fs = require('fs');
const path = require('path');

const logFile = process.env.BLE_STUB_LOG || path.join(__dirname, 'ble-gatt-server.log');

function log(msg) {
  const line = `${new Date().toISOString()} [ble-gatt-server stand-in pid ${process.pid}] ${msg}\n`;
  try { fs.appendFileSync(logFile, line); } catch (e) { /* log file not writable: stdout only */ }
  try { process.stdout.write(line); } catch (e) { /* parent gone */ }
}
process.stdout.on('error', () => {}); // console gone: keep logging to the file

function stop(why) {
  log(`stopped (${why})`);
  process.exit(0);
}

process.on('SIGTERM', () => stop('SIGTERM'));
process.on('SIGINT', () => stop('SIGINT'));
// Started by Java, stdin is a pipe from the parent: when it closes, the parent is gone (e.g. killed hard).
try {
  if (fs.fstatSync(0).isFIFO()) {
    // Process.destroy() also closes the pipe; the short delay lets its SIGTERM be the reason logged.
    process.stdin.on('end', () => setTimeout(() => stop('parent gone, stdin closed'), 300));
    process.stdin.resume();
  }
} catch (e) { /* no stdin */ }

log(`started in ${process.cwd()}, log ${logFile}`);
setInterval(() => {}, 60 * 60 * 1000); // stay alive
