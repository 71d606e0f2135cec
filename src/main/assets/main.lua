-- The app's script: calls each function that the app registers in the table "geocentrum".
local g = geocentrum

g.callLuaFunction(function() print("callLuaFunction: called") end)
g.asyncCallLuaFunction(function() print("getRandomString() later: " .. g.getRandomString()) end)

print("getRandomNumber(): " .. g.getRandomNumber())
print("getRandomBoolean(): " .. tostring(g.getRandomBoolean()))
local array = g.getRandomArray()
print("getRandomArray(): " .. table.concat(array, ", "))
local randomTable = g.getRandomTable()
print("getRandomTable(): x = " .. randomTable.x .. ", y = " .. randomTable.y .. ", z = " .. randomTable.z)
print("getRandomString(): " .. g.getRandomString())

g.printNumber(42)
g.printBoolean(true)
g.printArray({ "one", 2, false })
g.printTable({ name = "Geocentrum", size = 3, [7] = "seven" })
